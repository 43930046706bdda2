package player.controls

import androidx.leanback.media.PlaybackGlueHost

/**
 * The media player behind the playback controls. It reports positions, state, size and errors to
 * its [callback] (the controls glue) and takes play, pause, seek and progress requests from it.
 * Defaults describe an idle player, so a subclass overrides what its player can tell.
 */
abstract class PlayerAdapter {

    var callback: Callback = Callback()

    open val bufferedPosition: Long get() = 0L
    open val duration: Long get() = -1L
    open val currentPosition: Long get() = -1L
    open val supportedActions: Long get() = 0L
    open val requiredActions: Long get() = 0L
    open val isBuffering: Boolean get() = false

    open fun isPrepared(): Boolean = true

    open fun isPlaying(): Boolean = false

    abstract fun play()

    open fun pause() {}

    open fun skipToNext() {}

    open fun skipToPrevious() {}

    open fun seekTo(position: Long) {}

    open fun setProgressUpdatingEnabled(enabled: Boolean) {}

    open fun onAttachedToHost(host: PlaybackGlueHost) {}

    open fun onDetachedFromHost() {}

    /**
     * Player events for the controls; every hook is a no-op unless overridden.
     */
    open class Callback {
        open fun onPlayStateChanged(adapter: PlayerAdapter, playing: Boolean) {}
        open fun onPlayerStateUpdated(adapter: PlayerAdapter) {}
        open fun onPlayCompleted(adapter: PlayerAdapter) {}
        open fun onCurrentPositionChanged(adapter: PlayerAdapter) {}
        open fun onBufferedPositionChanged(adapter: PlayerAdapter) {}
        open fun onBufferedPositionsChanged(positions: LongArray, played: BooleanArray, count: Int) {}
        open fun onBufferingStateChanged(adapter: PlayerAdapter) {}
        open fun onMetadataChanged(adapter: PlayerAdapter) {}
        open fun onVideoSizeChanged(adapter: PlayerAdapter, width: Int, height: Int, pixelRatio: Float) {}
        open fun onError(adapter: PlayerAdapter, code: Int, message: String) {}
        open fun onPaused() {}
        open fun onResumed() {}
    }
}
