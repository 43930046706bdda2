/*
 * Turns a row into a season picker, reloading its cards for whichever season the user selects.
 * `onItemAction` makes the selected item the row's `resourceFlow`, reports the selection, and
 * starts a `SeasonResourceSource` that fetches the season's `refreshUrl`. When that load finishes,
 * the result is written into the collection and rendered through `buildResources`. Each selection
 * releases the previous source, so only the latest season's results reach the row.
 */
package app.home.rows

import android.text.TextUtils
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.HeaderItem
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow
import app.media.info.ApiUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import app.flow.RefreshFlowSource
import app.tracking.PlaybackParams
import app.analytics2.AnalyticsEvents
import logging.Logger

open class SeasonCardListRow(
    var header: HeaderItem?, val rowAdapter: ObjectAdapter?, adapter: ObjectAdapter,
    resourceFlow: ResourceFlow?, playbackParams: PlaybackParams,
    val scope: CoroutineScope, private val fromCache: Boolean
) : PlayingCardListRow(null, adapter, resourceFlow, playbackParams), ItemActionListener {
    /**
     * Holds the one live source; releasing it before replacement keeps an earlier season's late
     * result from overwriting the current one.
     */
    private var flowSource: RefreshFlowSource? = null
    override fun onItemAction(item: Any?, holder: RowPresenter.ViewHolder) {
        // The casts here and below throw if the item is not a `SeasonResourceFlow`.
        resourceFlow = item as ResourceFlow
        AnalyticsEvents.sendSeasonSelected(
            (resourceFlow as SeasonResourceFlow).sequence,
            (resourceFlow as SeasonResourceFlow).id
        )
        // With no `refreshUrl`, the row switches to the new flow but neither loads nor redraws.
        if (TextUtils.isEmpty(resourceFlow!!.refreshUrl)) return
        flowSource?.release()
        val source = SeasonResourceSource(resourceFlow!!)
        flowSource = source
        source.registerSourceListener(object : PagedDataSource.SourceListener {
            override fun onSourceChanged(dataSource: PagedDataSource<*>) {}
            override fun onSourceLoading(dataSource: PagedDataSource<*>) {}
            override fun onSourceGot(dataSource: PagedDataSource<*>, reload: Boolean) {
                // Results arriving after the scope is cancelled are dropped, so a finished screen
                // is not updated.
                if (!scope.isActive) return
                val list = dataSource.cloneData()
                if (resourceFlow is ResourceCollection) {
                    (resourceFlow as ResourceCollection).resourceList =
                        list as MutableList<OnlineResource>
                }
                updateItems(buildResources())
            }

            override fun onSourceError(dataSource: PagedDataSource<*>, e: Throwable) {
                Logger.shared.error(
                    e,
                    e.message
                )
            }
        })
        // Only reload when the collection exists with an empty list; otherwise show what is cached
        val resourceList = (resourceFlow as? ResourceCollection)?.resourceList
        if (resourceList != null && resourceList.isEmpty()) {
            flowSource?.reload()
        } else {
            updateItems(buildResources())
        }
    }

    override fun buildResources(): List<OnlineResource> {
        // When `fromCache` is true, the parent's list is used; otherwise `baseResources` supplies
        // it, and a null result becomes an empty row.
        return if (fromCache) super.buildResources() else baseResources() ?: emptyList()
    }

    class SeasonResourceSource(flow: ResourceFlow) : RefreshFlowSource(flow) {
        /**
         * An empty `refreshUrl` is passed on as null.
         */
        override fun loadJson(flow: ResourceFlow, token: String?): String {
            // The token argument is not used; each load fetches refreshUrl again.
            return ApiUtil.getString(if (!TextUtils.isEmpty(flow.refreshUrl)) flow.refreshUrl else null)
        }
    }
}
