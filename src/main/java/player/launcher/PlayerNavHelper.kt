/*
 * Builds PlayerActivity intents and starts the player. Each path puts the resource under
 * "container" or "video" and adds targetPage, autoPlay or watchAt, deeplink, source and
 * hide_content_detail extras. FromFactory.putListInIntent then adds the playback params, and
 * startActivity runs last. The launch and start method pairs only forward their arguments. Only
 * the feed path first checks for a missing container, network and activity, and it shows a toast
 * for the first two.
 */
package player.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.media.info.ResourceFlowCopier
import app.resource2.VideoResource
import app.tracking.FromFactory
import app.tracking.PlaybackParams
import logging.Logger
import util.crypto.NetworkUtil
import app.util3.ToastUtils
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity

object PlayerNavHelper {
    @JvmStatic
    fun createIntent(
        context: Context,
        resource: OnlineResource?,
        targetPage: String?,
        autoPlay: Boolean,
        source: String?,
        hideContentDetail: Boolean = false,
        deeplink: Boolean
    ): Intent {
        // Every extra is written, even when targetPage or source is null.
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("container", resource)
        intent.putExtra("targetPage", targetPage)
        intent.putExtra("autoPlay", autoPlay)
        intent.putExtra("source", source)
        intent.putExtra("hide_content_detail", hideContentDetail)
        intent.putExtra("deeplink", deeplink)
        return intent
    }

    @JvmStatic
    fun createVideoIntent(
        context: Context,
        video: OnlineResource?,
        targetPage: String?,
        autoPlay: Boolean,
        deeplink: Boolean,
        hideContentDetail: Boolean = false
    ): Intent {
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("video", video)
        // A null targetPage falls back to "video".
        if (targetPage != null) {
            intent.putExtra("targetPage", targetPage)
        } else {
            intent.putExtra("targetPage", "video")
        }
        intent.putExtra("autoPlay", autoPlay)
        intent.putExtra("deeplink", deeplink)
        intent.putExtra(
            "hide_content_detail",
            hideContentDetail || isShortVideo(video?.type)
        )
        return intent
    }

    /**
     * Matches only the type name "shortvideo_video"; a null type gives false.
     */
    private fun isShortVideo(resourceType: ResourceType?): Boolean =
        (resourceType?.typeName() == "shortvideo_video")

    /**
     * Start player activity with specified parameters.
     *
     * @param container       resource put into the intent as the container
     * @param targetPage      page to open in the player
     * @param params          data put into the intent
     * @param autoPlay        auto play when player initialized
     * @param deeplink        whether is deeplink jump
     * @param source          launch source
     */
    @JvmStatic
    fun startPlayer(
        activity: Activity, container: OnlineResource?, targetPage: String?,
        params: PlaybackParams?, autoPlay: Boolean, deeplink: Boolean, source: String?
    ) {
        // Same as startPlayerActivity, with hideContentDetail left false.
        startPlayerActivity(
            activity, container, targetPage, params, autoPlay, deeplink,
            source
        )
    }

    @JvmStatic
    fun startPlayerActivity(
        activity: Activity, container: OnlineResource?,
        targetPage: String?, params: PlaybackParams?, autoPlay: Boolean,
        deeplink: Boolean, source: String?, hideContentDetail: Boolean = false
    ) {
        val intent = createIntent(
            activity, container, targetPage, autoPlay, source,
            hideContentDetail, deeplink
        )
        FromFactory.putListInIntent(intent, params)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun launchFeedPlayer(
        activity: Activity?,
        video: OnlineResource?,
        container: VideoResource?,
        params: PlaybackParams?,
        watchAt: Long,
        targetPage: String?,
        deeplink: Boolean,
        source: String?,
    ) {
        // Positional order swaps the names: this method's video becomes startFeedPlayer's
        // container, and its container becomes the video extra.
        startFeedPlayer(
            activity,
            video,
            container,
            params,
            watchAt,
            targetPage,
            deeplink,
            source
        )
    }

    @JvmStatic
    fun startFeedPlayer(
        activity: Activity?, container: OnlineResource?,
        video: VideoResource?, params: PlaybackParams?,
        watchAt: Long, targetPage: String?, deeplink: Boolean,
        source: String?, hideContentDetail: Boolean = false
    ) {
        // Checked first, so a missing container shows the no-episode toast even when the network
        // or activity is also missing.
        if (null == container) {
            Logger.log(
                "PlayerNavHelper",
                "play activity start feedContainer is null"
            )
            ToastUtils.show(R.string.no_episode)
            return
        }

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.play_network_error)
            return
        }
        // A null activity returns silently, but only after the network check.
        if (activity == null) {
            return
        }
        val isVideoContainer = container is VideoResource
        // The intent carries the value returned by copyResource, not container itself.
        val con = ResourceFlowCopier.copyResource(container)
        val intent = Intent(activity, PlayerActivity::class.java)
        // The video extra is left out entirely when video is null.
        if (video != null) {
            intent.putExtra("video", video)
        }
        intent.putExtra("container", con)
        FromFactory.putListInIntent(intent, params)
        intent.putExtra("deeplink", deeplink)
        intent.putExtra("targetPage", targetPage)
        intent.putExtra("watchAt", watchAt)
        // Short-video detection uses the video's type, not the container's, so a null video leaves
        // the choice to hideContentDetail.
        intent.putExtra(
            "hide_content_detail",
            hideContentDetail || isShortVideo(video?.type)
        )
        intent.putExtra("source", source)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun launchVideoPlayer(
        activity: Activity,
        video: OnlineResource?,
        params: PlaybackParams?,
        autoPlay: Boolean,
        deeplink: Boolean,
        source: String?
    ) {
        // Forwards the arguments with hideContentDetail left false.
        startVideoPlayer(
            activity,
            video,
            params,
            autoPlay,
            deeplink,
            source
        )
    }

    @JvmStatic
    fun startVideoPlayer(
        activity: Activity, video: OnlineResource?,
        params: PlaybackParams?, autoPlay: Boolean,
        deeplink: Boolean, source: String? = null, hideContentDetail: Boolean = false
    ) {
        // source goes in createVideoIntent's targetPage position, so it becomes the targetPage
        // extra ("video" when null), and no source extra is written.
        val intent = createVideoIntent(
            activity, video, source,
            autoPlay, deeplink, hideContentDetail
        )
        FromFactory.putListInIntent(intent, params)
        activity.startActivity(intent)
    }
}
