/*
 * Bridges an ExoPlayer-based player adapter to an Android media session, so external controls can
 * drive playback and see its state. Construction creates and activates the session, installs a
 * controller on the activity and publishes the video's title, duration and description. setPlayer
 * moves an analytics listener onto the new adapter and republishes the playback state. The
 * listener refreshes that state again on selected player events. Transport commands arriving
 * through SessionCallback go to the adapter or to the abstract stop and captions hooks, and
 * release detaches the listener and tears the session down.
 */
package player.mediasession

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import logging.Logger
import app.resource2.VideoResource
import app.skip.ExoPlayerAdapter
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.torvonex.videoplayer.tv.TVApp
import com.google.android.exoplayer2.SimpleExoPlayer

abstract class MediaSessionHelper(private val activity: Activity, private val mediaInfo: VideoResource) {
    private var sessionCallback: SessionCallback? = null
    private var mediaSession: MediaSessionCompat? = null
    private var mediaController: MediaControllerCompat? = null
    private var player: ExoPlayerAdapter? = null
    /**
     * Base action mask for every state built with a player; buildPlaybackActions only ORs extra
     * bits onto it.
     */
    private val supportedActions = 519L
    private val playerListener = PlayerListener()

    companion object {
        // Maps player state to session state. State 1 gives 0, state 4 gives 1, and any unknown
        // value gives 0. State 2 gives 6 when playWhenReady is true, state 3 gives 3 when it is
        // true, and either gives 2 when it is false.
        private fun mapPlayerStateToCompat(state: Int, playWhenReady: Boolean): Int {
            var compatState = 0
            if (state != 1) {
                if (state != 2) {
                    if (state != 3) {
                        if (state != 4) {
                            return compatState
                        }
                        return 1
                    }
                    if (playWhenReady) {
                        return 3
                    }
                } else if (playWhenReady) {
                    return 6
                }
                // Reached only for state 2 or 3 with playWhenReady false.
                compatState = 2
            }

            return compatState
        }
    }

    /**
     * Runs during construction with no player attached, so no playback state is published until
     * setPlayer is called.
     */
    init {
        initMediaSession()
        updateMetadata()
    }

    /**
     * Capability bits come only from a non-empty timeline outside an ad, while the skip bits are
     * checked either way. Example: a seekable window with several audio tracks and no other media
     * gives 519 or 256 or 64 or 8 or 1048576, which is 1049423.
     */
    private fun buildPlaybackActions(playback: Player): Long {
        val timelineEmpty = playback.currentTimeline.isEmpty
        val canRewind: Boolean
        val canFastForward: Boolean
        val captionsAvailable: Int
        val seekable: Boolean
        if (!timelineEmpty && !playback.isPlayingAd) {
            seekable = playback.isCurrentWindowSeekable()

            val adapter = player
            // A null adapter counts as no extra tracks, so the captions bit stays off.
            captionsAvailable = if (adapter?.hasMultipleAudioTracks() == true ||
                adapter?.hasMultipleSubtitleTracks() == true
            ) {
                1
            } else {
                0
            }
            canFastForward = seekable
            // Rewind and fast-forward both follow seekability alone.
            canRewind = canFastForward
        } else {
            canRewind = false
            captionsAvailable = 0
            seekable = false
            canFastForward = false
        }

        // Seek-to, fast-forward and rewind actions
        var withSeek = supportedActions
        if (seekable) {
            withSeek = supportedActions or 256L
        }
        var withFastForward = withSeek
        if (canFastForward) {
            withFastForward = withFastForward or 64
        }
        var withRewind = withFastForward
        if (canRewind) {
            withRewind = withFastForward or 8
        }

        // Skip-to-next and skip-to-previous actions
        var actions = withRewind
        // hasSecondMedia adds 32 and hasFirstMedia adds 16; a null adapter adds neither.
        if (player?.hasSecondMedia() ?: false) {
            actions = withRewind or 32
        }

        if (player?.hasFirstMedia() ?: false) {
            actions = actions or 16
        }

        // Captioning action
        if (captionsAvailable != 0) {
            actions = actions or 1048576
        }
        return actions
    }

    /**
     * Session and controller both use the TVApp instance as context; the session is activated at
     * once, and the controller is registered with the activity.
     */
    private fun initMediaSession() {
        sessionCallback = SessionCallback()
        val compat = MediaSessionCompat(TVApp.instance, "MxPlayer")
        compat.setFlags(7)
        compat.setRatingType(0)
        if (!compat.isActive) {
            compat.setActive(true)
        }

        compat.setCallback(sessionCallback)
        mediaSession = compat
        val mediaController = MediaControllerCompat(TVApp.instance, compat)
        this.mediaController = mediaController
        MediaControllerCompat.setMediaController(activity, mediaController)
    }

    /**
     * Without a session it does nothing. Without an underlying ExoPlayer it publishes state 0 at
     * position 0 and resets repeat and shuffle modes. Otherwise it publishes actions, buffered
     * position and current position stamped with elapsed realtime.
     */
    private fun updatePlaybackState() {
        val session = mediaSession ?: return
        val exoPlayer: SimpleExoPlayer? = player?.player?.exoPlayer
        val builder: PlaybackStateCompat.Builder = PlaybackStateCompat.Builder()
        if (exoPlayer == null) {
            builder.setState(0, 0L, 0.0f, SystemClock.elapsedRealtime())
            session.setRepeatMode(0)
            session.setShuffleMode(0)
            session.setPlaybackState(builder.build())
            return
        }
        // Any value here reports the error state (7)
        val error: Any? = exoPlayer.getPlayerError()
        val compatState = if (error != null) {
            7
        } else {
            mapPlayerStateToCompat(
                exoPlayer.getPlaybackState(),
                exoPlayer.getPlayWhenReady()
            )
        }

        builder.setActions(buildPlaybackActions(exoPlayer))
            .setBufferedPosition(exoPlayer.bufferedPosition)
            .setState(compatState, exoPlayer.currentPosition, 0.0f, SystemClock.elapsedRealtime())
        session.setPlaybackState(builder.build())
    }

    /**
     * Does nothing once release has cleared the session.
     */
    private fun updateMetadata() {
        val session = mediaSession
        if (session != null) {
            session.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString("android.media.metadata.DISPLAY_TITLE", mediaInfo.title)
                    .putLong("android.media.metadata.DURATION", mediaInfo.getDuration())
                    .putString("android.media.metadata.DISPLAY_DESCRIPTION", mediaInfo.description)
                    .build()
            )
        }
    }

    /**
     * The listener is removed before the adapter is dropped, so no later player event refreshes a
     * released session. The session block runs once because mediaSession is nulled, and later
     * setPlayer calls then stop at updatePlaybackState's session check.
     */
    fun release() {
        this.player?.player?.removeExternalListener(playerListener)
        this.player = null

        mediaSession?.let {
            it.setCallback(null)
            it.release()
            mediaSession = null
            sessionCallback = null
        }
    }

    fun setActive(active: Boolean) {
        mediaSession?.setActive(active)
    }

    /**
     * Only one player feeds updates at a time. Passing null detaches the old one and publishes the
     * empty state 0.
     */
    fun setPlayer(adapter: ExoPlayerAdapter?) {
        this.player?.player?.removeExternalListener(playerListener)
        this.player = adapter
        adapter?.player?.addExternalListener(playerListener)
        updatePlaybackState()
    }

    abstract fun onCaptionsChanged()

    abstract fun onStopRequested()

    inner class PlayerListener : AnalyticsListener {
        override fun onEvents(playback: Player, events: AnalyticsListener.Events) {
            super.onEvents(playback, events)
            var trackChanged = false
            // Any listed event id triggers one refresh per batch, however many of them the batch
            // holds; other batches are ignored.
            val isTransitionController = events.contains(0) || events.contains(12)
            if (events.containsAny(5, 6, 8, 9, 13) || isTransitionController) {
                trackChanged = true
            }
            if (trackChanged) {
                updatePlaybackState()
            }
        }
    }

    /**
     * Transport callbacks forward to the current adapter when one is set and always log. Commands
     * and custom actions are only logged.
     */
    inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            player?.skipToPrevious()
            Logger.log("SessionCallback", "onSkipToPrevious")
        }

        override fun onStop() {
            super.onStop()
            // Stop goes to the subclass hook, not to the adapter.
            onStopRequested()
            Logger.log("SessionCallback", "onStop")
        }

        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            super.onCommand(command, extras, cb)
            Logger.log("SessionCallback", "onCommand:" + command)
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            super.onCustomAction(action, extras)
            Logger.log("SessionCallback", "onCustomAction:" + action)
        }

        override fun onPause() {
            super.onPause()
            player?.pause()
            Logger.log("SessionCallback", "onPause")
        }

        override fun onPlay() {
            super.onPlay()
            player?.play()
            Logger.log("SessionCallback", "onPlay")
        }

        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos)
            val adapter = player ?: return
            var position = pos
            // A target at or past the end is pulled back to 10000 before the duration. For
            // example, pos 125000 with duration 120000 seeks to 110000; earlier targets pass
            // unchanged.
            if (pos >= adapter.duration) {
                position = adapter.duration - 10000
            }
            adapter.seekTo(position)
            Logger.log(
                "SessionCallback",
                "onSeekTo：" + position + "__Duration:" + adapter.duration
            )
        }

        @SuppressLint("ResourceType")
        override fun onSetCaptioningEnabled(enabled: Boolean) {
            super.onSetCaptioningEnabled(enabled)
            // The enabled flag is only logged; what toggling captions does is left to the
            // subclass.
            onCaptionsChanged()
            Logger.log("SessionCallback", "onSetCaptioningEnabled：" + enabled)
        }

        override fun onSkipToNext() {
            super.onSkipToNext()
            player?.skipToNext()
            Logger.log("SessionCallback", "onSkipToNext")
        }
    }
}
