/*
 * Connects a PlayerController to the player.controls PlayerAdapter contract used by a
 * PlaybackTransportGlue host. It turns player events into callback notifications and adapter calls
 * into player commands. onAttachedToHost must run first: it stores the glue, binds its video view
 * and registers the inner AdapterListener, which passes player, error, size and subtitle events to
 * the current callback; onDetachedFromHost undoes this. While progress updating is enabled,
 * positions are polled by a Runnable that reposts itself on a handler, and updateBufferedPositions
 * rebuilds ad-group markers into reused arrays. Next and previous skipping pause playback and
 * navigate to the adjacent episodes the hosting fragment exposes.
 */
package app.skip

import android.content.Context
import android.os.Handler
import android.view.View
import app.detail.AdjacentEpisodesProvider
import app.tracking.PlaybackParams
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.SubtitleView
import com.torvonex.videoplayer.television.R
import androidx.leanback.media.PlaybackGlueHost
import player.controls.PlayerAdapter
import app.model.BasePlayer
import app.model.PlayerController
import app.util.MainThread
/**
 * updateIntervalMs sets the polling period of run(); params is handed unchanged to the adjacent
 * episode's navigate call when skipping.
 */
class ExoPlayerAdapter(
    private val context: Context,
    val player: PlayerController,
    private val updateIntervalMs: Int,
    private val params: PlaybackParams,
) : PlayerAdapter(), Runnable {

    companion object {
        init {
            // Runs once, when the class is first initialized, and registers this module name with
            // ExoPlayerLibraryInfo before any adapter instance exists.
            ExoPlayerLibraryInfo.registerModule("goog.exo.leanback")
        }
    }

    /**
     * Last reported video size; -1 matches no real size, so the first size event gets through.
     */
    private var videoWidth = -1
    private var videoHeight = -1
    /**
     * Scratch objects that the timeline fills in place on each getPeriod or getWindow call, so a
     * pass of updateBufferedPositions allocates none.
     */
    private val period = Timeline.Period()
    private val window = Timeline.Window()
    /**
     * Marker times in ms and their played flags. The arrays only grow and are reused, so only the
     * first numPositions entries of a pass are meaningful, which is why the count goes to the
     * callback with them.
     */
    private var bufferedPositions = LongArray(0)
    private var bufferedFlags = BooleanArray(0)
    private val handler: Handler = MainThread.handler()
    private var playbackFragment: PlaybackTransportGlue? = null
    private val listener = AdapterListener()
    /**
     * Last buffering state reported, so onBufferingStateChanged fires only on a change.
     */
    private var wasBusy = false

    /**
     * Compares isBuffering with wasBusy; two buffering events in a row produce a single
     * notification.
     */
    private fun notifyReadyChanged(target: PlayerAdapter.Callback) {
        val ready = isBuffering
        if (wasBusy != ready) {
            wasBusy = ready
            target.onBufferingStateChanged(this)
        }
    }

    /**
     * Returns without any callback when there is no ExoPlayer or the current window's duration is
     * unknown; an empty timeline still reports zero positions.
     */
    fun updateBufferedPositions() {
        val exo = player.exoPlayer ?: return
        var numPositions = 0
        var durationUs = 0L

        val timeline = exo.currentTimeline
        if (!timeline.isEmpty) {
            timeline.getWindow(exo.currentWindowIndex, window)
            if (window.durationUs == C.TIME_UNSET) return
            val firstPeriodIndex = window.firstPeriodIndex
            val lastPeriodIndex = window.lastPeriodIndex
            // Ad times are local to their period, so positionInWindowUs shifts them onto the
            // window: an ad at 30_000_000 µs in a period starting at 0 becomes a 30000 ms marker.
            for (period in firstPeriodIndex..lastPeriodIndex) {
                timeline.getPeriod(period, this@ExoPlayerAdapter.period)
                val groupCount = this@ExoPlayerAdapter.period.adGroupCount
                for (groupIndex in 0 until groupCount) {
                    val time = this@ExoPlayerAdapter.period.getAdGroupTimeUs(groupIndex)
                    // A group at TIME_END_OF_SOURCE is placed at the period's end; if that
                    // duration is also unknown, the group is skipped.
                    val localLocation =
                        if (time != C.TIME_END_OF_SOURCE) time else this@ExoPlayerAdapter.period.durationUs
                    if (time != C.TIME_END_OF_SOURCE || localLocation != C.TIME_UNSET) {
                        val linearLocation = localLocation + this@ExoPlayerAdapter.period.positionInWindowUs
                        if (linearLocation >= 0) {
                            // Capacity doubles from 1 (1, 2, 4 …); copyOf keeps old entries and
                            // pads with 0 and false, keeping both arrays the same length.
                            if (numPositions == bufferedPositions.size) {
                                val newLength = if (bufferedPositions.isEmpty()) 1 else bufferedPositions.size * 2
                                bufferedPositions = bufferedPositions.copyOf(newLength)
                                bufferedFlags = bufferedFlags.copyOf(newLength)
                            }
                            bufferedPositions[numPositions] = C.usToMs(linearLocation + durationUs)
                            bufferedFlags[numPositions] = this@ExoPlayerAdapter.period.hasPlayedAdGroup(groupIndex)
                            numPositions++
                        }
                    }
                }
            }
            durationUs += window.durationUs
        }
        C.usToMs(durationUs)
        callback.onBufferedPositionsChanged(bufferedPositions, bufferedFlags, numPositions)
    }

    /**
     * Listeners see the buffering change first, then the general state, then the play-state flag
     * (true only in STATE_BUFFERING), and completion last on STATE_ENDED.
     */
    fun onPlaybackStateChanged(playbackState: Int) {
        val target = callback
        notifyReadyChanged(target)
        target.onPlayerStateUpdated(this)
        target.onPlayStateChanged(this, playbackState == Player.STATE_BUFFERING)
        if (playbackState == Player.STATE_ENDED) target.onPlayCompleted(this)
    }

    override val bufferedPosition get() = player.bufferedPosition
    override val duration get() = player.duration
    /**
     * TIME_UNSET from the player is reported as -1.
     */
    override val currentPosition get () = player.position.let { if (it == C.TIME_UNSET) -1 else it }
    /**
     * Example: one audio option, two subtitle options and a next episode give 272 | 0x20 | 0x80 =
     * 432.
     */
    override val supportedActions: Long
        get() {
            // 0x100 is always offered, 0x10 is added when skipping is supported
            var supported = if (supportsSkipping()) 272L else 256L
            if (hasMultipleSubtitleTracks() || hasMultipleAudioTracks()) supported = supported or 0x20L
            if (hasSecondMedia()) supported = supported or 0x80L
            return supported
        }

    override val requiredActions: Long get() = 64L
    /**
     * Both come from the attached fragment when it implements AdjacentEpisodesProvider; with no
     * host or another fragment type they are null, which drops the 0x80 action and skips the
     * navigate calls.
     */
    private val firstMedia get() = (playbackFragment?.fragment as? AdjacentEpisodesProvider)?.adjacentEpisodes?.first
    private val secondMedia get() = (playbackFragment?.fragment as? AdjacentEpisodesProvider)?.adjacentEpisodes?.second
    val selectedTrackName get() = player.videoSelection?.selectedTitle
    /**
     * A null selection or option list counts as one track.
     */
    fun hasMultipleAudioTracks() = player.audioSelection?.options?.size?.let { it > 1 } ?: false
    fun hasSecondMedia() = secondMedia != null
    fun hasFirstMedia() = firstMedia != null
    fun hasMultipleSubtitleTracks() = player.textSelection?.options?.size?.let { it > 1 } ?: false

    private fun supportsSkipping(): Boolean {
        return true
    }

    override fun isPrepared() = player.isReady

    override fun isPlaying() = player.isPlaying

    override val isBuffering
        get() = player.isBufferingState

    /**
     * Pauses, navigates to the second adjacent episode with the stored params, then reports a
     * pause; navigate gets a null activity when no glue is attached.
     */
    override fun skipToNext() {
        super.skipToNext()
        player.pauseIfPlaying()
        secondMedia?.navigate(playbackFragment?.fragment?.requireActivity(), params)
        callback?.onPaused()
    }

    override fun pause() {
        player.pauseIfPlaying()
        callback.onPlayerStateUpdated(this)
    }

    override fun play() {
        player.resumePlayback()
        callback.onPlayerStateUpdated(this)
    }

    /**
     * Mirror of skipToNext using the first adjacent episode.
     */
    override fun skipToPrevious() {
        super.skipToPrevious()
        player.pauseIfPlaying()
        firstMedia?.navigate(playbackFragment?.fragment?.requireActivity(), params)
        callback?.onPaused()
    }

    /**
     * Any host other than PlaybackTransportGlue fails the cast with ClassCastException. Subtitle
     * output is cleared before the listener is set, and player events reach the callback only
     * after addListener.
     */
    override fun onAttachedToHost(host: PlaybackGlueHost) {
        with(host as PlaybackTransportGlue) {
            playbackFragment = this
            player.setVideoView(this.playerView)
        }
        with(player) {
            clearSubtitleView(listener)
            setSubtitleView(listener)
            addListener(listener)
        }
    }

    /**
     * The video view is cleared before playbackFragment is nulled at the end, because that
     * reference supplies the view; the callback is then told playback stopped and buffering state
     * is re-synced.
     */
    override fun onDetachedFromHost() {
        with(player) {
            removeListener(listener)
            clearVideoView(playbackFragment?.playerView)
        }
        with(callback) {
            onPlayStateChanged(this@ExoPlayerAdapter, false)
            onPlayerStateUpdated(this@ExoPlayerAdapter)
            notifyReadyChanged(this)
        }
        playbackFragment = null
    }

    override fun seekTo(position: Long) = player.seekTo(position)

    /**
     * Removing first keeps at most one polling chain queued; enabling starts it at once via post.
     */
    override fun setProgressUpdatingEnabled(enabled: Boolean) {
        handler.removeCallbacks(this)
        if (enabled) {
            handler.post(this)
        }
    }

    /**
     * With updateIntervalMs 1000 this reports about once per second until
     * setProgressUpdatingEnabled(false) removes the pending post.
     */
    override fun run() {
        val target = callback
        target.onCurrentPositionChanged(this)
        target.onBufferedPositionChanged(this)
        handler.postDelayed(this, updateIntervalMs.toLong())
    }

    /**
     * The listener checks for this type before using these hooks, so a plain
     * PlayerAdapter.Callback receives only the base events.
     */
    open class PlaybackCallback : PlayerAdapter.Callback() {
        open fun onError(player: BasePlayer, e: Throwable?) {}
        open fun onProgress(player: BasePlayer, position: Long, duration: Long) {}
        open fun onPlayingChanged(player: BasePlayer, isPlaying: Boolean, adapter: PlayerAdapter) {}
        open fun onMediaChanged(player: BasePlayer) {}
        open fun onStreamStarted(player: BasePlayer, adapter: PlayerAdapter) {}
    }

    /**
     * Reads the adapter's callback anew at each event and translates player and subtitle events
     * into calls on it.
     */
    private inner class AdapterListener : TextOutput, BasePlayer.PlayerListener {

        /**
         * The loading flag is passed as the isPlaying argument.
         */
        override fun onLoadingChanged(player: BasePlayer, isLoading: Boolean) {
            super.onLoadingChanged(player, isLoading)
            val target = callback
            if (target is PlaybackCallback)
                target.onPlayingChanged(player, isLoading, this@ExoPlayerAdapter)
        }

        /**
         * A repeat-mode change refreshes metadata and positions, then rebuilds the ad markers.
         */
        override fun onRepeatModeChanged(result: Int) {
            super.onRepeatModeChanged(result)
            val target = callback
            target.onMetadataChanged(this@ExoPlayerAdapter)
            target.onCurrentPositionChanged(this@ExoPlayerAdapter)
            target.onBufferedPositionChanged(this@ExoPlayerAdapter)
            updateBufferedPositions()
        }

        override fun onBufferingChanged(player: BasePlayer, playing: Boolean) {
            callback.onPlayStateChanged(this@ExoPlayerAdapter, playing)
        }

        override fun onVideoSizeChanged(
            player: BasePlayer, width: Int, height: Int,
            rotationDegrees: Int, pixelWidthHeightRatio: Float
        ) {
            super.onVideoSizeChanged(
                player, width, height, rotationDegrees, pixelWidthHeightRatio
            )
            // Unchanged sizes are dropped. The ratio is the display aspect: 1920×1080 with pixel
            // ratio 1.0 gives about 1.778; a zero side gives 1.
            if (videoWidth == width && videoHeight == height) return
            val pixelRatio = if (width == 0 || height == 0) 1f
            else width * pixelWidthHeightRatio / height
            videoWidth = width
            videoHeight = height
            callback.onVideoSizeChanged(this@ExoPlayerAdapter, width, height, pixelRatio)
        }

        /**
         * A PlaybackCallback receives the throwable itself; other callbacks get code 0 and the
         * generic error text formatted with two zeros.
         */
        override fun onError(player: BasePlayer, e: Throwable?) {
            val target = callback
            if (target is PlaybackCallback)
                target.onError(player, e)
            else
                target.onError(
                    this@ExoPlayerAdapter, 0,
                    context.getString(R.string.lb_media_player_error, 0, 0)
                )
        }

        /**
         * Each batch makes the host's subtitle view visible; with no host attached the cues are
         * dropped.
         */
        override fun onCues(cues: MutableList<Cue>) {
            val view: SubtitleView? = playbackFragment?.subtitleView
            view?.visibility = View.VISIBLE
            view?.onCues(cues)
        }

        /**
         * A pause reaches a PlaybackCallback as onMediaChanged.
         */
        override fun onPaused(player: BasePlayer) {
            val target = callback
            if (target is PlaybackCallback)
                target.onMediaChanged(player)
        }

        override fun onAttached(player: BasePlayer) {
        }

        override fun onEnded(player: BasePlayer) {
            callback.onPlayCompleted(this@ExoPlayerAdapter)
        }

        override fun onReleased(player: BasePlayer) {
        }

        /**
         * Runs the adapter's state fan-out, then a metadata refresh.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
            onPlaybackStateChanged(playbackState)
            callback.onMetadataChanged(this@ExoPlayerAdapter)
        }

        override fun onPositionDiscontinuity(reason: Int) {
            val target = callback
            target.onCurrentPositionChanged(this@ExoPlayerAdapter)
            target.onBufferedPositionChanged(this@ExoPlayerAdapter)
        }

        /**
         * A PlaybackCallback sees the start position and duration before the general state update.
         */
        override fun onPlayStarted(player: BasePlayer, position: Long, duration: Long) {
            val target = callback
            if (target is PlaybackCallback)
                target.onProgress(player, position, duration)
            target.onPlayerStateUpdated(this@ExoPlayerAdapter)
        }

        /**
         * The passed values are ignored; callbacks read them again through the adapter's getters.
         */
        override fun onProgress(player: BasePlayer, position: Long, duration: Long, bufferedPosition: Long) {
            val target = callback
            target.onCurrentPositionChanged(this@ExoPlayerAdapter)
            target.onBufferedPositionChanged(this@ExoPlayerAdapter)
        }
        override fun onFirstFrameRendered(player: BasePlayer) {
            super.onFirstFrameRendered(player)
            val target = callback
            if (target is PlaybackCallback)
                target.onStreamStarted(player, this@ExoPlayerAdapter)
        }

        /**
         * These overrides only delegate to the interface defaults.
         */
        override fun onReset() {
            super.onReset()
        }

        override fun onTimeChanged(player: BasePlayer, position: Long) {
            super.onTimeChanged(player, position)
        }

        override fun onDecoderInitialized(
            player: BasePlayer,
            trackType: Int,
            width: Int,
            height: Int
        ) {
            super.onDecoderInitialized(player, trackType, width, height)
        }

        override fun onTracksChanged(
            basePlayer: BasePlayer,
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            super.onTracksChanged(basePlayer, trackGroups, trackSelections)
        }
    }
}
