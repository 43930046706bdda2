/*
 * Drives a player screen's loading from the arguments it was started with. Arguments in a
 * SavedStateHandle are read into an InitState, which loadContent turns into a PlaybackPresenter
 * before waiting on its callback. The result is published through loadingState as Idle, then
 * ContentLoadedSuccess or LoadError. Loading runs on construction and again on retry or
 * onNewIntent, and onNewIntent first replaces the handle with the new intent's extras.
 * onPlayStarted and savePlaybackPosition publish through onPositionUpdate, and
 * savePlaybackPosition also stores progress in history or removes the item once it counts as
 * watched.
 */
package app.skip

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import app.ads.RemoteConfig
import app.db.ContinueWatchDbUtils
import app.detail.PlayDetailModel
import app.history2.HistoryManager
import logging.Logger
import app.media.info.ResourceTypes
import app.playback.PlaybackPresenter
import app.resource2.VideoResource
import app.tracking.FromFactory
import app.tracking.PlaybackParams
import app.tv.bean.HomeCard
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.music.Album
import com.torvonex.videoplayer.tv.home.model.bean.next.music.PlayList
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow
import java.io.Serializable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import tracking.Tracker

class PlayerActivityVM(private var savedState: SavedStateHandle) : ViewModel() {
    companion object {
        /**
         * Returns a factory that gives the owner's SavedStateHandle, seeded from defaultArgs, to a
         * new PlayerActivityVM; the cast is unchecked because modelClass is ignored.
         */
        fun create(owner: SavedStateRegistryOwner, defaultArgs: Bundle?): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, savedStateHandle: SavedStateHandle): T {
                    @Suppress("UNCHECKED_CAST")
                    return PlayerActivityVM(savedStateHandle) as T
                }
            }
        }
    }

    class InvalidInputException(private val msg: String) : Exception(msg)

    /**
     * Each loadData run emits Idle before its outcome, unless readInitState rejects the input
     * first, in which case only LoadError is emitted.
     */
    sealed class LoadState {
        object Idle : LoadState()
        data class LoadError(val exception: Exception) : LoadState() {
            override fun toString(): String = "Error(e=$exception)"
        }
        data class ContentLoadedSuccess(
            val initState: InitState,
            val feed: VideoResource,
            val loadingHelper: PlaybackPresenter,
            val reloadPlayer: Boolean,
            val dataModel: PlayDetailModel
        ) : LoadState()
    }

    /**
     * The code is 0 when no resource was found to play, otherwise the mode passed to
     * onModeChanged.
     */
    class LoadErrorException(val code: Int) : Exception("Error $code")

    data class InitState(
        var autoPlay: Boolean,
        val deepLink: Boolean,
        val targetPage: String,
        val source: String,
        val fromStack: PlaybackParams,
        val container: OnlineResource?,
        val video: VideoResource?,
        val hideContentDetail: Boolean
    ) : Serializable

    data class PlayBackPositionUpdate(val positionUpdate: Boolean = false, val feed: VideoResource? = null)

    /**
     * With replay = 1, a collector that subscribes late, such as a recreated screen, gets the
     * latest load state at once.
     */
    private val loadState = MutableSharedFlow<LoadState>(replay = 1)
    private val loadStateFlow: SharedFlow<LoadState> = loadState

    private val positionUpdate = MutableSharedFlow<PlayBackPositionUpdate>(replay = 1)
    /**
     * As a StateFlow this starts with an empty update and drops any emission equal to its current
     * value, so a repeated identical update, compared by data-class equality, never reaches
     * collectors.
     */
    private val positionUpdateFlow: SharedFlow<PlayBackPositionUpdate> = positionUpdate.stateIn(
        viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = PlayBackPositionUpdate()
    )

    private val repository = ContinueWatchDbUtils.getInstance(TVApp.getApp())

    private lateinit var player: PlaybackPresenter
    val loadingState: SharedFlow<LoadState> get() = loadStateFlow
    val onPositionUpdate: SharedFlow<PlayBackPositionUpdate> get() = positionUpdateFlow

    init {
        viewModelScope.launch {
            loadData()
        }
    }

    private fun readInitState(): InitState {
        // An empty handle means no arguments arrived; loadData turns this exception into a
        // LoadError.
        if (savedState.keys().isEmpty()) throw InvalidInputException("Invalid input received")

        val autoPlay = savedState.get<Boolean>("autoPlay") ?: false
        val deepLink = savedState.get<Boolean>("deeplink") ?: false
        val targetPage = savedState.get<String>("targetPage") ?: ""
        val source = savedState.get<String>("source") ?: ""
        val fromStack = FromFactory.listFromSavedState(savedState)
        val video = savedState.get<VideoResource?>("video")
        val container = savedState.get<OnlineResource?>("container")
        val hideContentDetail = savedState.get<Boolean>("hide_content_detail") ?: false

        return InitState(
            autoPlay = autoPlay,
            deepLink = deepLink,
            targetPage = targetPage,
            source = source,
            fromStack = fromStack,
            container = container,
            video = video,
            hideContentDetail = hideContentDetail
        )
    }

    /**
     * The item counts as watched only when the position is past the threshold from
     * getTotalDuration and it is not a TV episode whose isShowLastEpisode is 0. With
     * creditsStartTime 0, duration 600000 and a factor of 0.9, the threshold is 540000, so a movie
     * at position 550000 returns true.
     */
    private fun isPlayedThrough(video: VideoResource, duration: Long, currentPosition: Long): Boolean {
        return if (currentPosition <= getTotalDuration(video, duration)) {
            false
        } else if (ResourceTypes.isTvEpisode(video.type) && video.isShowLastEpisode == 0) {
            false
        } else {
            return true
        }
    }

    /**
     * Used only when no video was passed: it looks up the continue-watch entry by the container's
     * id, or by the video's id when there is no container, and converts it.
     */
    private fun getFeed(initState: InitState) = repository.getContinueWatchByTvShowId(initState.container?.id ?: initState.video?.id)?.run { VideoResource.fromHomeCard(this as HomeCard) }

    /**
     * A positive creditsStartTime, multiplied by 1000, takes precedence over the remote factor;
     * creditsStartTime 1500 gives 1500000 whatever the duration.
     */
    private fun getTotalDuration(video: VideoResource, duration: Long) = if (video.creditsStartTime > 0) (video.creditsStartTime * 1000).toLong() else (duration * RemoteConfig.thresholdPercentDeleteCw).toLong()

    private suspend fun loadContent(initState: InitState): LoadState {
        val builder = PlaybackPresenter.Builder().also {
            // For a HomeCard container, the branch below replaces this resource, so the card
            // decides what plays.
            it.resource(initState.video ?: getFeed(initState))
            initState.container?.run {
                when (this) {
                    is PlayList -> it.playList(this)
                    is Album -> it.album(this)
                    is TvSeason -> it.season(this)
                    is TvShow -> it.tvShow(this)
                    is HomeCard -> it.resource(VideoResource.fromHomeCard(this))
                    else -> {
                        // Any other container type is reported to Tracker and rethrown, which ends
                        // loadData with LoadError.
                        IllegalArgumentException("Exo Player container type = ${type?.typeName()}").run {
                            Tracker.reportException(this)
                            throw this
                        }
                    }
                }
            }

            // This check only rejects inputs with neither a container nor a video; a result from
            // getFeed does not count.
            if (initState.container == null && initState.video == null) {
                IllegalArgumentException("Exo Player container and feed both null.").run {
                    Tracker.reportException(this)
                    throw this
                }
            }
        }
        // Bridges the presenter's callback into the suspending caller.
        return suspendCancellableCoroutine<LoadState> { cont ->
            player = builder.callback(object : PlaybackPresenter.Callback {
                override fun onRequestPlay(reload: Boolean, dataModel: PlayDetailModel) {
                    // Prefers the resource the presenter settled on and falls back to the video
                    // from the arguments; with neither, loading fails with code 0.
                    val feedToPlay = player.currentResource ?: initState.video
                    if (feedToPlay != null) {
                        cont.resume(LoadState.ContentLoadedSuccess(initState, feedToPlay, player, reload, dataModel))
                    } else {
                        cont.resumeWithException(LoadErrorException(0))
                    }
                }

                // A mode change reported here ends loading with an error carrying that mode.
                override fun onModeChanged(mode: Int) {
                    cont.resumeWithException(LoadErrorException(mode))
                }
            }).build()
            player.releaseResources()
        }
    }

    private suspend fun loadData() {
        val initState = try {
            readInitState()
        } catch (e: InvalidInputException) {
            loadState.emit(LoadState.LoadError(e))
            return
        }
        // Resets onPositionUpdate to its empty value; if it already holds that value, the
        // StateFlow drops this emission.
        positionUpdate.emit(PlayBackPositionUpdate())
        loadState.emit(LoadState.Idle)
        try {
            // Exceptions thrown while building the presenter or passed through resumeWithException
            // reach the catch below.
            val value = withContext(Dispatchers.IO) {
                loadContent(initState)
            }
            loadState.emit(value)
        } catch (e: Exception) {
            Logger.i("PlayerActivityVM", e, "Error loading")
            loadState.emit(LoadState.LoadError(e))
        }
    }

    /**
     * Removes the item from history on the IO dispatcher without publishing on onPositionUpdate.
     */
    fun deleteContinueWatchOnComplete(video: VideoResource) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                HistoryManager.removeFromHistory(video)
            }
        }
    }

    /**
     * Copies every extra into a new handle that replaces the one readInitState reads, so a later
     * retry reloads this intent's content.
     */
    fun onNewIntent(intent: Intent) {
        viewModelScope.launch {
            // An intent without extras keeps the old handle and only emits LoadError.
            if (intent.extras == null || intent.extras?.isEmpty == true) {
                loadState.emit(LoadState.LoadError(InvalidInputException("Invalid input received")))
                return@launch
            }
            val handle = LinkedHashMap<String, Any?>().also { hm ->
                intent.extras?.keySet()?.forEach { key -> hm[key] = intent.extras?.get(key) }
            }
            savedState = SavedStateHandle(handle)
            loadData()
        }
    }

    /** Playback of video has started; onPositionUpdate observers get it with no position saved. */
    fun onPlayStarted(video: VideoResource?) {
        viewModelScope.launch { positionUpdate.emit(PlayBackPositionUpdate(feed = video)) }
    }

    /**
     * Reruns the whole load against the current handle, including the Idle emission.
     */
    fun retry() {
        viewModelScope.launch {
            loadData()
        }
    }

    /**
     * The update is published before the database work. Then the item is removed from history when
     * isPlayedThrough holds, and otherwise its progress is saved.
     */
    fun savePlaybackPosition(feedToPlay: VideoResource, duration: Long, currentPosition: Long, source: String?) {
        viewModelScope.launch {
            positionUpdate.emit(PlayBackPositionUpdate(positionUpdate = true, feed = feedToPlay))
            withContext(Dispatchers.IO) {
                if (isPlayedThrough(feedToPlay, duration, currentPosition)) {
                    HistoryManager.removeFromHistory(feedToPlay)
                } else {
                    HistoryManager.saveProgress(feedToPlay, duration.toInt(), currentPosition.toInt(), source)
                }
            }
        }
    }
}
