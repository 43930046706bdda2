/*
 * Routes a chosen resource to the matching player screen by its type. playResource sends movies
 * and shows to the detail launch. Episodes and seasons go to detail when they are HomeCards or
 * seasons, and otherwise to openFlow. Channels and programs start the live player at a saved watch
 * position. Short videos from HomeCards are rebuilt as a bare VideoResource first. attachActivity
 * has to run before any launch, because openDetail and the first two branches of openFlow return
 * without doing anything when no activity is set.
 */
package app.home

import android.app.Activity
import app.db.ContinueWatchDbUtils
import app.media.info.ResourceTypes
import app.resource2.VideoResource
import app.tracking.PlaybackParams
import app.tv.bean.HomeCard
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity
import player.launcher.PlayerNavHelper

class ResourceOpener : ResourceOpenerApi {
    private val database: ContinueWatchDbUtils = ContinueWatchDbUtils.getInstance(TVApp.instance)
    private var activity: Activity? = null

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getActivity(): Activity? {
        if (activity != null) {
            return activity
        } else {
            return null
        }
    }

    /**
     * Goes straight to the detail launch, whatever the resource type.
     */
    override fun openResource(
        resource: OnlineResource,
        position: Int,
        params: PlaybackParams,
    ) {
        openDetail(resource, params)
    }

    fun playResource(
        rootFlow: OnlineResource?,
        onlineResource: OnlineResource,
        resourcePosition: Int,
        params: PlaybackParams,
    ) {
        val type = onlineResource.type

        if (ResourceTypes.isMovieVideo(type)
            || ResourceTypes.isTvShow(type)
            || ResourceTypes.isOriginalTvShow(type)
        ) {
            openDetail(onlineResource, params)
        } else if (ResourceTypes.isTvEpisode(type) || ResourceTypes.isTvSeason(type)) {
            // A HomeCard or a season opens its detail; an episode taken from a flow is played
            // within that flow.
            if (onlineResource is HomeCard || ResourceTypes.isTvSeason(type)) {
                openDetail(onlineResource, params)
            } else {
                openFlow(rootFlow, onlineResource, params)
            }
        } else if (ResourceTypes.isTvChannel(type) || ResourceTypes.isTvProgram(type)) {
            // Starts at the stored watch position when the database has one for this id, and at 0
            // otherwise.
            val startSeek =
                if (database.isHaveWatchData(onlineResource.id)) database.getWatchAt(onlineResource.id) else 0L
            ExoLivePlayerActivity.start(
                getActivity(),
                onlineResource,
                params,
                startSeek,
                false,
                "card",
            )
        } else if (ResourceTypes.isShortVideo(type)) {
            if (onlineResource is HomeCard) {
                // The new VideoResource carries only the card's id and the short-video type, so
                // openDetail takes its VideoResource branch with a null scene.
                val shortVideo: OnlineResource = VideoResource()
                shortVideo.id = onlineResource.id
                shortVideo.type = ResourceType.FeedType.SHORT_VIDEO
                openDetail(shortVideo, params)
            } else {
                openFlow(rootFlow, onlineResource, params)
            }
        }
    }

    private fun openDetail(resource: OnlineResource, params: PlaybackParams) {
        if (resource is VideoResource) {
            // Only movies pass the "detail" scene; every other VideoResource passes null.
            val scene =
                if (ResourceTypes.isMovieVideo(resource.type)) "detail" else null
            PlayerNavHelper.startVideoPlayer(
                getActivity() ?: return,
                resource,
                params,
                true,
                false,
                scene,
            )
        } else {
            // Resources that are not VideoResource go through startPlayerActivity.
            PlayerNavHelper.startPlayerActivity(
                getActivity() ?: return,
                resource,
                "detail",
                params,
                true,
                false,
                "card",
            )
        }
    }

    fun openFlow(
        rootFlow: OnlineResource?,
        onlineResource: OnlineResource,
        params: PlaybackParams,
    ) {
        // In a season flow the chosen episode is played; when the root itself is a video the root
        // is played; otherwise the feed player gets the item cast to VideoResource, which throws
        // ClassCastException for any other type.
        if (rootFlow is SeasonResourceFlow && onlineResource is VideoResource) {
            PlayerNavHelper.startVideoPlayer(
                getActivity() ?: return,
                onlineResource,
                params,
                true,
                false,
                "video",
            )
        } else if (rootFlow is VideoResource) {
            PlayerNavHelper.startVideoPlayer(
                getActivity() ?: return,
                rootFlow,
                params,
                false,
                false,
            )
        } else {
            PlayerNavHelper.startFeedPlayer(
                getActivity(),
                rootFlow,
                onlineResource as VideoResource,
                params,
                0L,
                "video",
                false,
                "card",
            )
        }
    }

    /**
     * Stores the activity that later launches start from.
     */
    override fun attachActivity(activity: Activity) {
        setActivity(activity)
    }
}
