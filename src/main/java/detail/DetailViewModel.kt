/*
 * Drives the playback detail screen. `initWithData` wraps the loaded detail model in a
 * `UiState.Success`, fills in the watchlist and continue-watch flags on the IO dispatcher, and
 * publishes the result on the replayed `state` flow. `onAddToWatchListClicked` takes such a state,
 * flips the watchlist entry in the database and the play-next list, and sends the updated copy on
 * the non-replayed `events` flow. Separately, a single cancellable timer job emits on
 * `autoPlayTimeout`, and the companion factory builds instances from a saved-state handle.
 */
package detail

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import app.anim.ResourceUtils
import app.db.ContinueWatchDbUtils
import app.db.WatchListDbUtils
import app.detail.PlayDetailModel
import app.media.info.ResourceTypes
import app.skip.PlayerActivityVM
import app.tv.bean.HomeCard
import app.tvhome.PlayNextHelper
import app.util3.AppInfo
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    /**
     * Both database helpers are only used inside `withContext(Dispatchers.IO)` blocks.
     */
    private val cache: ContinueWatchDbUtils = ContinueWatchDbUtils.getInstance(application)
    private val watchlist: WatchListDbUtils = WatchListDbUtils.getInstance(application)
    /**
     * With replay 1, a collector that subscribes after the emission still receives the latest
     * state.
     */
    private val mutableState: MutableSharedFlow<UiState> = MutableSharedFlow(
        replay = 1
    )

    val state: SharedFlow<UiState> = mutableState
    /**
     * With no replay and no buffer, a timeout emitted while nobody collects is lost.
     */
    val autoPlayTimeout = MutableSharedFlow<Boolean>(replay = 0)

    private val mutableEvents: MutableSharedFlow<UiState> = MutableSharedFlow(
        replay = 0
    )
    val events: SharedFlow<UiState> = mutableEvents
    /**
     * Holds the pending timer so that `autoPlay`, `cancelAutoPlay` and `onCleared` can all cancel
     * it.
     */
    private var autoPlayJob: Job? = null

    companion object Factory {

        fun create(
            application: Application,
            owner: SavedStateRegistryOwner,
            defaultArgs: Bundle?,
        ): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle,
                ): T {
                    // `key` and `modelClass` are ignored, so this factory always returns a
                    // DetailViewModel.
                    return DetailViewModel(application, handle) as T
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        autoPlayJob?.cancel()
    }

    // Restarts the timer that signals auto-play after five seconds.
    fun autoPlay() {
        // Cancelling the earlier job keeps at most one timer alive. For example, calls at 0 s and
        // 3 s produce a single emission at 8 s.
        if (autoPlayJob?.isActive == true) {
            autoPlayJob?.cancel()
        }
        autoPlayJob = viewModelScope.launch {
            delay(5000)
            autoPlayTimeout.emit(true)
        }
    }

    fun cancelAutoPlay() {
        if (autoPlayJob?.isActive == true) {
            autoPlayJob?.cancel()
        }
    }

    fun initWithData(
        loadState: PlayerActivityVM.LoadState.ContentLoadedSuccess,
        positionUpdate: PlayerActivityVM.PlayBackPositionUpdate,
    ) {
        viewModelScope.launch {
            var uiState =
                UiState.Success(
                    detailModelBase = loadState.dataModel,
                    initState = loadState.initState,
                    isKidsMode = AppInfo.isKidsMode(),
                )
            uiState = withContext(Dispatchers.IO) {
                // The id falls back from container, to the current resource's show, to the video,
                // to the current resource. An item opened with a container is therefore checked
                // under the container's id.
                val resourceId = uiState.initState.container?.id
                    ?: loadState.dataModel.currentResource?.tvShow?.id
                    ?: uiState.initState.video?.id
                    ?: loadState.dataModel.currentResource?.id
                uiState.copy(
                    isAddedToWatchlist = watchlist.isInWatchlist(resourceId),
                    isContinueWatch = isAvailableForPlay(uiState) || canAutoPlay(positionUpdate)
                )
            }
            mutableState.emit(uiState)
        }
    }

    fun onAddToWatchListClicked(uiState: UiState.Success) {
        viewModelScope.launch {
            // This is the same fallback chain as in `initWithData`, so the toggle acts on the id
            // whose watchlist flag was shown.
            val resourceId = uiState.initState.container?.id
                ?: uiState.detailModelBase.currentResource?.tvShow?.id
                ?: uiState.initState.video?.id
                ?: uiState.detailModelBase.currentResource?.id
            val isAddedToWatchlist = withContext(Dispatchers.IO) {
                val isInWatchlist = watchlist.isInWatchlist(resourceId)
                if (isInWatchlist) {
                    // Removal clears both the play-next program and the database row.
                    PlayNextHelper.deleteWatchListProgram(getApplication<Application>(), resourceId)
                    watchlist.deleteById(resourceId)
                    return@withContext false
                } else {
                    if (uiState.detailModelBase.detail != null) {
                        // The current resource's `tvShow` is stored when present, and the resource
                        // itself otherwise.
                        val resource = uiState.detailModelBase.currentResource
                            ?.tvShow ?: uiState.detailModelBase.currentResource
                        resource?.let {
                            val home = HomeCard.fromResource(getApplication<Application>(), it)
                            watchlist.insert(home)
                            PlayNextHelper.addWatchListProgram(TVApp.instance, home)
                        }
                    }
                    return@withContext true
                }
            }

            // The result goes out on `events` only, so the state replayed by `state` still carries
            // the earlier flag.
            mutableEvents.emit(uiState.copy(isAddedToWatchlist = isAddedToWatchlist))
        }
    }

    // A position update counts unless its feed sits at watch position zero.
    private fun canAutoPlay(positionUpdate: PlayerActivityVM.PlayBackPositionUpdate): Boolean {
        return when {
            // If `positionUpdate` is true and `feed.watchAt` is 0, the result is false. With a
            // null feed the comparison fails, so the next branch returns true.
            positionUpdate.positionUpdate && positionUpdate.feed?.watchAt == 0L -> false
            positionUpdate.positionUpdate -> true
            else -> false
        }
    }

    private fun isAvailableForPlay(uiState: UiState.Success): Boolean {
        var current: OnlineResource? = null
        val detailModel = uiState.detailModelBase
        val initState = uiState.initState

        // Movies compare `selfProfile` directly with the current resource. Other types first look
        // for a continue-watch record by container id, then fall back to the container, then to
        // the current resource's show.
        if (ResourceTypes.isMovieVideo(detailModel.selfProfile?.type)) {
            return ResourceUtils.hasWatchProgress(
                detailModel.selfProfile,
                detailModel.currentResource
            )
        } else {
            current = cache.getContinueWatchByTvShowId(initState.container?.id)
                ?: initState.container
                ?: detailModel.currentResource?.tvShow
        }
        return ResourceUtils.hasWatchProgress(
            current,
            detailModel.currentResource
        )
    }

    sealed class UiState {
        /**
         * Both flags default to false until `initWithData` replaces them.
         */
        data class Success(
            val detailModelBase: PlayDetailModel,
            val initState: PlayerActivityVM.InitState,
            val isKidsMode: Boolean,
            val isAddedToWatchlist: Boolean = false,
            val isContinueWatch: Boolean = false
        ) : UiState()
    }
}
