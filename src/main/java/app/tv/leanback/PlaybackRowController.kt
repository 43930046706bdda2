/*
 * Answers the glue's position, duration and readiness queries straight from the player. Transport
 * calls act on the player and then notify the inherited callback. Volume and brightness events,
 * and the self-reposting run loop, push progress and state updates to that callback. The optional
 * fragment decides whether flag 0x80 is offered and which Navigation onPlaybackStarted uses.
 */
package app.tv.leanback

import android.content.Context
import android.os.Handler
import com.google.android.exoplayer2.util.Util
import app.detail.AdjacentEpisodesProvider
import app.skip.PlaybackTransportGlue
import navigation.Navigation
import playback.PlaybackControllerBase
import playback.PlaybackControlsAdapter
import app.tracking.PlaybackParams
import app.player2.YouTubePlayerWebView

/**
 * Player adapter backed by a [YouTubePlayerWebView].
 */
@Suppress("SpellCheckingInspection")
class PlaybackRowController(
    context: Context,
    private val player: YouTubePlayerWebView,
    private val interval: Int,
    private val progressCallback: PlaybackParams
) : PlaybackControllerBase(), Runnable {

    private var fragment: PlaybackTransportGlue? = null
    /**
     * Bound to the current thread's Looper, or to the main Looper if the thread has none, so run()
     * executes on that thread.
     */
    private val handler: Handler = Util.createHandlerForCurrentOrMainLooper()
    private val listener = object : PlayerEventListener {
        override fun onVolumeChanged(volume: Float) {
            callback.onVolumeChanged(this@PlaybackRowController)
            callback.onProgressUpdate(this@PlaybackRowController)
            callback.onStateUpdate(this@PlaybackRowController)
        }

        override fun onBrightnessChanged(brightness: Float) {
            callback.onProgressUpdate(this@PlaybackRowController)
            callback.onStateUpdate(this@PlaybackRowController)
        }
    }

    /**
     * False unless fragment's fragment is an AdjacentEpisodesProvider whose getAdjacentEpisodes()
     * pair has a non-null second element.
     */
    private fun hasActivePlayer(): Boolean {
        return fragment?.fragment is AdjacentEpisodesProvider && (fragment!!.fragment as AdjacentEpisodesProvider).getAdjacentEpisodes()?.second != null
    }

    override fun getCurrentPosition(): Long {
        return player.playPosition
    }

    override fun getContentPosition(): Long {
        return player.playPosition
    }

    override fun getDuration(): Long {
        val duration = player.getDuration()
        // The sentinel -9223372036854775807 (Long.MIN_VALUE + 1) is reported as -1. Every other
        // value, zero included, passes through unchanged.
        return if (duration == -9223372036854775807L) -1L else duration
    }

    override fun getSupportedActions(): Long {
        return super.getSupportedActions()
    }

    /**
     * Builds a bit mask: 256 always, 16 because isSeekSupported is fixed to true, and 0x80 when
     * hasActivePlayer() is true. The result is 400 with an adjacent episode and 272 without.
     */
    override fun getPlaybackActions(): Long {
        var actions = 256L
        if (isSeekSupported) {
            actions = actions or 16L
        }
        if (hasActivePlayer()) {
            actions = actions or 0x80L
        }
        return actions
    }

    override fun isPlaying(): Boolean {
        return player.isPaused()
    }

    override fun isPrepared(): Boolean {
        return player.isPlayerReady()
    }

    override fun onPlaybackStarted() {
        super.onPlaybackStarted()
        player.stop()
        val delegate = playerDelegate
        if (delegate != null) {
            val activity = if (fragment?.fragment != null) fragment!!.fragment!!.q2() else null
            delegate.info(activity, progressCallback)
        }
        callback?.onControlsShown()
    }

    /**
     * The same listener instance is added here and removed in onDetach, so player events reach it
     * only between the two calls.
     */
    override fun onSetup(controls: PlaybackControlsAdapter) {
        super.onSetup(controls)
        player.addListener(listener)
    }

    override fun onDetach() {
        super.onDetach()
        player.removeListener(listener)
    }

    override fun play() {
        player.stop()
        callback.onPlaybackStateChanged(this)
    }

    override fun pause() {
        player.playVideo2()
        callback.onPlaybackStateChanged(this)
    }

    override fun seekTo(position: Long) {
        player.seekTo(position.toInt())
    }

    /**
     * Once posted, each run reschedules itself after interval milliseconds: 1000 gives one update
     * per second, and 0 reposts at once. The loop stops only when the Runnable is removed from
     * handler.
     */
    override fun run() {
        callback.onProgressUpdate(this)
        callback.onStateUpdate(this)
        handler.postDelayed(this, interval.toLong())
    }

    /**
     * Performs the same lookup as hasActivePlayer(), but casts the second element to Navigation?,
     * so it must be a Navigation or null.
     */
    val playerDelegate: Navigation?
        get() = if (fragment?.fragment is AdjacentEpisodesProvider) {
            (fragment!!.fragment as AdjacentEpisodesProvider).getAdjacentEpisodes()?.second as Navigation?
        } else {
            null
        }

    private val isSeekSupported: Boolean
        get() = true
}
