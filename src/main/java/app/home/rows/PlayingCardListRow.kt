/*
 * A row variant that wraps each item from the base row's list in ResourceWrapper2. The flag is
 * true only for a VideoResource whose isPlaying is set. baseResources gives CardListRow's
 * unwrapped list, so the empty and season-flow checks there still apply, and they produce an empty
 * row here as well.
 */
package app.home.rows

import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.HeaderItem
import app.resource2.ResourceWrapper2
import app.resource2.VideoResource
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow

open class PlayingCardListRow(header: HeaderItem?, adapter: ObjectAdapter, resourceFlow: ResourceFlow?, playbackParams: PlaybackParams) : CardListRow(header, adapter, resourceFlow, playbackParams) {
    override fun buildResources(): kotlin.collections.List<OnlineResource> {
        val baseList = baseResources()
        val rowList = ArrayList<OnlineResource>()
        if (baseList != null) {
            for (item in baseList) {
                // For example, [playing video, idle video, other item] gives wrappers flagged
                // [true, false, false].
                if (item is VideoResource && item.isPlaying) {
                    rowList.add(ResourceWrapper2(item, true))
                } else {
                    rowList.add(ResourceWrapper2(item, false))
                }
            }
        }
        return rowList
    }

    protected fun baseResources(): List<OnlineResource>? {
        return super.buildResources()
    }
}
