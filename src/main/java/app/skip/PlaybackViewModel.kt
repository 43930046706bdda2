/*
 * Fans playback state changes out to PlaybackStateListener objects and updates watch-next records.
 * onStateChanged passes each new state to the listeners, which start with one
 * ViewModelStateListener and change through addListener and removeListener. onCleared tells each
 * listener to destroy itself. addWatchNextEpisode works in a coroutine, and instances come from
 * the companion factory with a SavedStateHandle.
 */
package app.skip

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import app.db.PlayNextDbUtils
import app.resource2.VideoResource
import app.tv.bean.HomeCard
import app.tvhome.PlayNextHelper
import com.torvonex.videoplayer.tv.service.PlayNextService
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Navigation
import playback.PlaybackState
import playback.PlaybackStateListener
import playback.PlaybackStateMachine
import playback.ViewModelStateListener

class PlaybackViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application), PlaybackStateMachine {
    /**
     * Notified in insertion order; duplicates are kept, so a listener added twice hears each state
     * twice.
     */
    private val listeners = ArrayList<PlaybackStateListener>()

    init {
        listeners.addAll(createPlaybackListeners())
    }

    private fun createPlaybackListeners(): List<PlaybackStateListener> {
        return listOf(ViewModelStateListener(this))
    }

    /**
     * Listeners get onDestroy but stay in the list, since the ViewModel is finished after this.
     */
    override fun onCleared() {
        for (listener in listeners) {
            listener.onDestroy()
        }
    }

    fun addListener(listener: PlaybackStateListener) {
        listeners.add(listener)
    }

    /**
     * A next episode with info set is added to watch next. A null nextEpisod or null info removes
     * the finished feed, which saveWatchNext may then keep as a card. The coroutine is cancelled
     * when the ViewModel is cleared.
     */
    fun addWatchNextEpisode(feed: VideoResource, nextEpisod: Navigation?) {
        viewModelScope.launch {
            if (nextEpisod?.info != null) {
                Logger.e("PlaybackFragment", "nextEpisod_id: ${nextEpisod.info?.id}")
                PlayNextHelper.addWatchNextEpisode(getApplication<Application>(), nextEpisod.info)
            } else {
                PlayNextHelper.deleteWatchNextEpisode(getApplication<Application>(), feed)
                saveWatchNext(getApplication<Application>(), feed)
            }
        }
    }

    private fun saveWatchNext(context: Context, feed: VideoResource) {
        // A card is saved only when isShowLastEpisode is 1 and showUpdateEnded is 0. An existing
        // row with the same card id blocks the insert, so repeated calls never duplicate it.
        // PlayNextService then asks the server for the episode that follows it.
        if (feed.isShowLastEpisode == 1
            && feed.showUpdateEnded == 0
        ) {
            val card = HomeCard.fromResource(context, feed)
            val nextEpisodeDbUtil = PlayNextDbUtils.getInstance(context.applicationContext)
            if (!nextEpisodeDbUtil.isHavePlayNextData(card.id)) {
                nextEpisodeDbUtil.insert(card)
            }
            // The service starts even when the insert was skipped, so an already saved card is
            // checked again.
            ContextCompat.startForegroundService(context, Intent(context, PlayNextService::class.java).putExtra("video_ids", arrayOf(card.id)))
        }
    }

    /**
     * Removes one matching entry, so a listener added twice needs two calls.
     */
    fun removeListener(listener: PlaybackStateListener) {
        listeners.remove(listener)
    }

    override fun onStateChanged(state: PlaybackState) {
        Logger.e("PlaybackViewModel", "Playback state machine updated to $state")
        for (listener in listeners) {
            listener.onPlaybackStateChanged(state)
        }
    }

    /**
     * Ignores key and modelClass and always builds a PlaybackViewModel, so the unchecked cast
     * holds only when that class is requested.
     */
    private class SavedStateFactory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val application: Application,
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T {
            return PlaybackViewModel(application, handle) as T
        }
    }

    companion object Factory {
        fun create(
            application: Application,
            owner: SavedStateRegistryOwner,
            defaultArgs: Bundle?,
        ): AbstractSavedStateViewModelFactory {
            return SavedStateFactory(owner, defaultArgs, application)
        }
    }
}
