/*
 * Provides helpers over online resources. One wraps a list into a FlowWrapper row for continue
 * watching. One decides whether an item has a watch record by checking the continue-watch database
 * first, then a non-zero watchAt on the item or on the given video resource. One builds a bare
 * OnlineResource that carries only an id and the source type.
 */
package app.anim

import android.content.Context
import app.db.ContinueWatchDbUtils
import app.home.rows.FlowWrapper
import app.media.info.ResourceTypes
import app.resource2.VideoResource
import app.tv.bean.HomeCard
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason

class ResourceUtils {

    companion object {


        fun createContinueWatchingResource(res: List<OnlineResource>, context: Context, watchFlow: ResourceFlow): FlowWrapper {
            val continueWatchFlow = FlowWrapper(watchFlow)
            continueWatchFlow.name = context.getString(R.string.continue_watching)
            // The id is a fixed literal, while the name comes from localised resources.
            continueWatchFlow.id = "Continue Watching"
            continueWatchFlow.type = ResourceType.CardType.CARD_NORMAL
            continueWatchFlow.resourceList = res
            return continueWatchFlow
        }


        /**
         * 是否有观看记录
         */
        fun hasWatchProgress(item: OnlineResource?, videoResource: VideoResource?): Boolean {
            // A null item returns false even when videoResource has progress.
            if (item == null) return false
            // A stored database record counts as progress even when every watchAt is 0.
            if (ContinueWatchDbUtils.getInstance(TVApp.instance).isHaveWatchData(item.getId())) {
                return true
            }
            // videoResource is the fallback whenever the item gives no non-zero watchAt. For
            // example, a TVProgram with watchAt 0 and a videoResource at 120 returns true.
            return if (item is VideoResource && item.getWatchAt() != 0L) true
            else if (item is TVProgram && item.getWatchAt() != 0L) true
            else if (item is HomeCard && item.getWatchAt() != 0L) true
            else null != videoResource && videoResource.getWatchAt() != 0L
        }

        /**
         * 仅仅复制id,资源类型到新的对象中
         */
        fun copyIdOnly(res: OnlineResource): OnlineResource {
            val resource = OnlineResource()
            if (ResourceTypes.isMovieVideo(res.getType()) || ResourceTypes.isShortVideo(res.getType())) {
                resource.setId(res.getId())
            } else if (ResourceTypes.isTvShow(res.getType()) || ResourceTypes.isOriginalTvShow(res.getType())) {
                resource.setId(res.getId())
            } else if (ResourceTypes.isTvEpisode(res.getType())) {
                // Episodes and seasons take their parent show's id, so a copied episode and its
                // show share one id. The type must match the class, or the cast throws
                // ClassCastException.
                resource.setId((res as VideoResource).getTvShow().getId())
            } else if (ResourceTypes.isTvSeason(res.getType())) {
                resource.setId((res as TvSeason).getTvShow().getId())
            } else if (ResourceTypes.isTvChannel(res.getType())) {
                resource.setId((res as TVChannel).getId())
            } else if (ResourceTypes.isTvProgram(res.getType())) {
                resource.setId((res as TVProgram).getId())
            }
            // The type is copied in every case, including types that match no branch, whose id is
            // left unset.
            resource.setType(res.getType())
            return resource
        }





    }
}
