/*
 * Records and removes watch history in a local continue-watch store via ContinueWatchRecorder and
 * on the server via JSON posts. Each public save or delete checks two independent gates:
 * isLocalOnly() for the local store and AppUserManager.isLoggedIn() for the server. A call may
 * therefore reach both, one or neither. reportHistory stamps timing fields on the resource before
 * buildHistoryRequest reads them back into the request.
 */
package app.history2

import android.text.TextUtils
import android.util.Log
import app.home.ContinueWatchManager
import app.media.info.ApiUtil
import app.media.info.AppUserManager
import app.media.info.ResourceTypes
import app.playback.ContinueWatchRecorder
import app.resource2.MessageEvent
import app.resource2.VideoResource
import app.util3.DeviceUtils
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.history.HistoryRequest
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram
import kotlinx.coroutines.runBlocking
import logging.Logger

@Suppress("SpellCheckingInspection")
object HistoryManager {

    fun saveProgress(resource: OnlineResource, totalTime: Int, watchTime: Int, continueSlot: String?) {
        if (!isLocalOnly()) {
            ContinueWatchRecorder.saveContinueWatch(resource, totalTime, watchTime, continueSlot)
            // runBlocking holds the calling thread until getContinueWatchFromDB returns. This
            // happens after the save above and before the login check.
            runBlocking { ContinueWatchManager.getContinueWatchFromDB() }
        }
        if (AppUserManager.isLoggedIn()) {
            reportHistory(resource, totalTime, watchTime, continueSlot)
        }
    }

    /**
     * Mutates the given VideoResource or TVProgram, so the caller keeps the new timing fields.
     * Other resource types are sent with whatever values they already hold.
     */
    private fun reportHistory(resource: OnlineResource, totalTime: Int, watchTime: Int, continueSlot: String?) {
        when (resource) {
            is VideoResource -> {
                resource.run {
                    // watchTime goes unscaled into watchAt and watchedDuration. totalTime is
                    // integer-divided by 1000, so 125500 becomes 125 and 999 becomes 0.
                    watchAt = watchTime.toLong()
                    watchedDuration = watchTime.toLong()
                    duration = (totalTime / 1000).toLong()
                }
            }
            is TVProgram -> {
                resource.run {
                    watchAt = watchTime.toLong()
                    watchedDuration = watchTime.toLong()
                    duration = (totalTime / 1000).toLong()
                }
            }
        }
        val data: HistoryRequest = buildHistoryRequest(resource)
        val jsonRequest: String = ResourceList.Builder<HistoryRequest>().addResource(data).build().toString()
        // Exceptions from the post are caught and dropped, here and in postRemoveHistory, and
        // nothing is retried.
        try {
            Log.d("HistoryManager", "Posting history to API")
            ApiUtil.postString("https://androidapi.streaming.example/v1/ua/add/history", jsonRequest)
        } catch (_: Exception) {
        }
    }

    /**
     * Fills the same eight param slots for any resource. The fourth slot holds the show id for
     * videos and the channel id for programs.
     */
    private fun buildHistoryRequest(resource: OnlineResource): HistoryRequest {
        val request = HistoryRequest()
        if (resource is VideoResource) {
            // Integer division again, so 90500 gives 90. tvShow?.id is null when the video has no
            // show.
            val lastWatchTime = resource.lastWatchTime / 1000
            Logger.shared.debug("feed.getDuration():${resource.getDuration()}")
            request.param(resource.type.typeName(), resource.id, resource.watchAt, resource.tvShow?.id, resource.getDuration(), lastWatchTime, resource.watchedDuration, "")
        } else {
            var lastWatchTime: Long = 0
            var duration: Long = 0
            var channelId = ""
            var watchedDuration: Long = 0
            var watchAt: Long = 0
            // Only a TVProgram with a channel whose id is non-empty supplies its timing. Any other
            // resource, including a program without a channel, is reported with zeros and an empty
            // channel id.
            if (resource is TVProgram &&
                resource.channel != null &&
                !TextUtils.isEmpty(resource.channel.id)
            ) {
                channelId = resource.channel.id
                lastWatchTime = resource.lastWatchTime / 1000
                duration = resource.duration
                watchedDuration = resource.watchedDuration
                watchAt = resource.watchAt
            }
            request.param(resource.type.typeName(), resource.id, watchAt, channelId, duration, lastWatchTime, watchedDuration, "")
        }
        return request
    }

    /**
     * deleteLocal, deleteEpisode and deleteResource differ only in which ContinueWatchRecorder
     * removal they call. All three send the same postRemoveHistory request.
     */
    private fun deleteLocal(resource: OnlineResource) {
        if (!isLocalOnly()) {
            ContinueWatchRecorder.removeContinueWatchItem(resource)
        }
        if (AppUserManager.isLoggedIn()) {
            postRemoveHistory(resource)
        }
    }

    private fun deleteEpisode(episode: VideoResource) {
        if (!isLocalOnly()) {
            ContinueWatchRecorder.removeTvShowWatch(episode)
        }
        if (AppUserManager.isLoggedIn()) {
            postRemoveHistory(episode)
        }
    }

    private fun postRemoveHistory(resource: OnlineResource) {
        val jsonRequest = ResourceIds.Builder().addResource(resource).build().toString()
        try {
            ApiUtil.postString("https://androidapi.streaming.example/v1/ua/remove/history", jsonRequest)
        } catch (_: Exception) {
        }
    }

    /**
     * Clears only the local store, with no isLocalOnly() gate and no server request.
     */
    fun clearAll() {
        ContinueWatchRecorder.clearContinueWatch()
    }

    fun deleteResource(resource: OnlineResource) {
        if (!isLocalOnly()) {
            ContinueWatchRecorder.removeContinueWatch(resource)
        }
        if (AppUserManager.isLoggedIn()) {
            postRemoveHistory(resource)
        }
    }

    fun removeFromHistory(resource: OnlineResource) {
        // A VideoResource that is not a movie is treated as an episode; other resources are
        // removed directly.
        if (ResourceTypes.isMovieVideo(resource.type) || resource !is VideoResource) {
            deleteLocal(resource)
            val msg = MessageEvent(21)
            msg.message = resource.id
            msg.extra = resource.type.typeName()
            org.greenrobot.eventbus.EventBus.getDefault().post(msg)
        } else {
            val videoResource = resource as VideoResource
            deleteEpisode(videoResource)
            val msg = MessageEvent(21)
            // message is the parent show's id, or null when the episode has no tvShow. extra is
            // the TV show type name, so listeners see the show rather than the episode.
            msg.message = videoResource.tvShow?.id
            msg.extra = ResourceType.RealType.TV_SHOW.typeName()
            org.greenrobot.eventbus.EventBus.getDefault().post(msg)
        }
    }

    /**
     * True only on a non-TV device while TVApp.isLaunching is set; the local recorder calls
     * guarded by it are then skipped.
     */
    fun isLocalOnly(): Boolean {
        return !DeviceUtils.isTv() && TVApp.isLaunching
    }
}
