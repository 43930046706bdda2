package app.skip

import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackSeekUi
import app.model.BasePlayer
import app.resource2.VideoResource
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.playback.view.CountdownNextEpisodeView
import kotlinx.coroutines.CoroutineScope
import player.controls.PlayerAdapter

/**
 * Controls of the playback screen: binds the player adapter to the fragment's glue host, keeps the
 * transport row's position, buffer and duration in step with the player, runs autoNextAction on
 * every progress tick while playing and reportPlayStartAction once when the stream starts. Each
 * tick also reaches the video's SkipController (skip intro/credits, next-episode countdown).
 */
class ProgressTransportControlGlue(
    private val context: Context,
    val video: VideoResource,
    val playerAdapter: ExoPlayerAdapter,
    private val autoNextAction: () -> Unit,
    private val reportPlayStartAction: () -> Unit,
    private val scope: CoroutineScope,
) {
    private var host: PlaybackTransportGlue? = null
    private var seekEnabled = false
    private var seeking = false
    private var playStartReported = false
    val skipController = SkipController(this, video)

    /** The host screen's next-episode countdown, which a skip tells where it lands. */
    var skipOverlay: SkipOverlay? = null
        private set

    private val adapterCallback = object : ExoPlayerAdapter.PlaybackCallback() {
        override fun onCurrentPositionChanged(adapter: PlayerAdapter) {
            row()?.currentPosition = adapter.currentPosition
            // The player's isPlaying reports its muted flag; whether playback runs is isPlaybackStarted.
            if (playerAdapter.player.isPlaybackStarted) autoNextAction()
            // The skip controls act only while no ad is playing (the player's loading flag).
            skipController.onPlaybackProgress(playerAdapter.player.isLoading, false, adapter.duration, adapter.currentPosition)
        }

        override fun onBufferedPositionChanged(adapter: PlayerAdapter) {
            row()?.bufferedPosition = adapter.bufferedPosition
        }

        override fun onPlayerStateUpdated(adapter: PlayerAdapter) {
            refreshControls()
        }

        override fun onMetadataChanged(adapter: PlayerAdapter) {
            refreshControls()
        }

        override fun onProgress(player: BasePlayer, position: Long, duration: Long) {
            if (!playStartReported) {
                playStartReported = true
                reportPlayStartAction()
            }
        }
    }

    /** Scrubbing the transport row's timeline seeks the player while seeking is enabled. */
    private val seekClient = object : PlaybackSeekUi.Client() {
        override fun isSeekEnabled() = seekEnabled

        override fun onSeekStarted() {
            seeking = true
        }

        override fun onSeekPositionChanged(pos: Long) = playerAdapter.seekTo(pos)

        override fun onSeekFinished(cancelled: Boolean) {
            seeking = false
        }
    }

    /** OK on the transport row's timeline raises play/pause, as does the remote's play/pause key. */
    private val actionListener = OnActionClickedListener { action ->
        if (action is PlaybackControlsRow.PlayPauseAction) togglePlayPause()
    }

    private val keyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && event.action == KeyEvent.ACTION_DOWN) togglePlayPause()
        keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
    }

    private fun togglePlayPause() = if (playerAdapter.player.isPlaybackStarted) pause() else play()

    /** The transport row the fragment shows first; null while no host is set. */
    private fun row(): PlaybackControlsRow? =
        host?.fragment?.getRowsAdapter()?.takeIf { it.size() > 0 }?.get(0) as? PlaybackControlsRow

    /** Attaches the adapter to host (null detaches it) and starts or stops progress updates. */
    fun setHost(host: PlaybackTransportGlue?) {
        if (this.host === host) return
        if (this.host != null) {
            playerAdapter.setProgressUpdatingEnabled(false)
            playerAdapter.onDetachedFromHost()
        }
        this.host = host
        if (host == null) skipController.reset() else skipController.playbackFragment = host
        skipOverlay = host?.getRootView()?.findViewById<CountdownNextEpisodeView>(R.id.countdown_next_episode_layout)
        if (host != null) {
            playerAdapter.callback = adapterCallback
            playerAdapter.onAttachedToHost(host)
            host.setPlaybackSeekUiClient(seekClient)
            host.setOnActionClickedListener(actionListener)
            host.setOnKeyInterceptListener(keyListener)
            playerAdapter.setProgressUpdatingEnabled(true)
        }
    }

    fun setSeekEnabled(enabled: Boolean) {
        seekEnabled = enabled
    }

    fun isSeeking(): Boolean = seeking

    fun getCurrentPosition(): Long = playerAdapter.currentPosition

    fun getDuration(): Long = playerAdapter.duration

    @get:JvmName("durationMs")
    val duration: Long get() = playerAdapter.duration

    fun isPlaying(): Boolean = playerAdapter.isPlaying()

    fun play() = playerAdapter.play()

    fun pause() = playerAdapter.pause()

    /** Seeks when seeking is enabled; the row shows the target at once. */
    fun seekTo(position: Long) {
        if (!seekEnabled) return
        seeking = true
        playerAdapter.seekTo(position)
        row()?.currentPosition = position
        seeking = false
    }

    fun playNextEpisode() = playerAdapter.skipToNext()

    /** Re-reads duration and position into the transport row (after a quality change, say). */
    fun refreshControls() {
        val row = row() ?: return
        row.duration = playerAdapter.duration
        row.currentPosition = playerAdapter.currentPosition
        row.bufferedPosition = playerAdapter.bufferedPosition
    }
}
