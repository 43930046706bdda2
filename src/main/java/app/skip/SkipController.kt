/*
 * Shows skip-intro, skip-credits and next-episode countdown overlays as playback crosses the intro
 * and credits windows of a VideoResource, and seeks past those windows on request. Episode times
 * are whole seconds, compared with positions rounded up from milliseconds. playbackFragment must
 * be set before the first progress call: both overlay views are resolved lazily from it, and
 * Kotlin's lazy keeps its first result, null included, for the controller's lifetime. The host
 * glue performs seeks and next-episode playback and supplies the skip overlay, the duration and
 * the player adapter.
 */
package app.skip

import app.detail.AdjacentEpisodesProvider
import app.resource2.VideoResource
import app.stats.EventReporter
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.leanbackplay.view.SkipIntroNCreditView
import com.torvonex.videoplayer.tv.playback.view.CountdownNextEpisodeView
import kotlin.math.ceil
import logging.Logger

class SkipController(
    private val host: ProgressTransportControlGlue,
    val episode: VideoResource,
) {

    var playbackFragment: PlaybackTransportGlue? = null
    /**
     * Credits count only with both times positive and the end after the start, e.g. 1300..1380.
     */
    private val hasCredits =
        episode.creditsStartTime > 0 && episode.creditsEndTime > 0 &&
                episode.creditsEndTime > episode.creditsStartTime


    /**
     * The intro may start at 0 but must end after its start.
     */
    private val hasIntro =
        episode.introEndTime > 0 && episode.introEndTime > episode.introStartTime

    /**
     * Resolved once from whatever fragment is attached at first use; each skip action seeks, then
     * reports an autoplay event naming intro or credits with 0.
     */
    private val creditsController by lazy {
        playbackFragment?.skipIntroControls?.also { controller ->
            controller.setActionListener(object :
                SkipIntroNCreditView.ActionListener {
                override fun onSkipIntro() {
                    skipIntro()
                    EventReporter.reportAutoPlay(
                        episode.id,
                        "intro",
                        0
                    )
                }

                override fun onSkipCredits() {
                    skipCredits()
                    EventReporter.reportAutoPlay(
                        episode.id,
                        "credits",
                        0
                    )
                }

            })
        }
    }

    /**
     * Same lazy rule: the view lookup, setData(next episode) and click listener happen once, with
     * whatever fragment is attached at first access.
     */
    private val countdownView: CountdownNextEpisodeView? by lazy {
        playbackFragment?.getRootView()?.findViewById<CountdownNextEpisodeView>(R.id.countdown_next_episode_layout)
            ?.also { countdownNextEpisodeView ->
                countdownNextEpisodeView.setData((playbackFragment?.fragment as? AdjacentEpisodesProvider)?.adjacentEpisodes?.second?.info)
                // Choosing next plays the next episode, if there is one, and hides the countdown.
                countdownNextEpisodeView.setOnClickNextListener {
                    checkCredits()
                    countdownView?.hideNextEpisode()
                }
            }
    }

    // Plays the next episode when the hosting fragment knows of one.
    private fun checkCredits() {
        val provider = playbackFragment?.fragment as? AdjacentEpisodesProvider
        if (provider?.adjacentEpisodes?.second != null) {
            host.playNextEpisode()
        }
    }

    /**
     * Values are seconds. When the file ends at or before creditsEndTime, the credits run to the
     * end and the countdown is used instead of a skip button: duration 1380 with credits
     * 1300..1380 shows it at 1310, once per haveBeenShown, if the adapter has a next episode. The
     * !! calls throw if the lazy views resolved to null.
     */
    private fun updateCreditsState(progress: Int, duration: Int) {
        val playback = playbackFragment ?: return
        if (duration <= episode.creditsEndTime) {
            if (progress >= episode.creditsStartTime && progress < duration) {
                if (host.playerAdapter?.hasSecondMedia() == true && !countdownView!!.haveBeenShown) {
                    Logger.e("ControlManager", "showing countdown view")
                    countdownView!!.showNextEpisode(episode.id)
                }
            } else if (progress >= duration) {
                // At or past the end the countdown is cancelled.
                countdownView?.cancelCountdown()
            }

        } else {
            // Credits that end before the file gets skip-credits controls inside the window, shown
            // once while nothing else shows.
            if (progress >= episode.creditsStartTime && progress < episode.creditsEndTime) {
                if (!creditsController!!.isAnyShowing) {
                    creditsController!!.showControls(playback.isPlaying)
                    EventReporter.reportItemClick(
                        episode.id,
                        "credits"
                    )
                }
            } else if (progress >= episode.creditsEndTime) {
                creditsController!!.show()
            }
        }
    }

    private fun skipCredits() {
        // Seeks 100 ms past the credits: end 1380 gives 1380100 ms, which rounds up to 1381 s,
        // outside the window. The overlay is marked at end when that reaches the duration, then
        // the next episode starts if one exists.
        if (episode.creditsEndTime <= 0 || host.skipOverlay == null) return
        val seekPosition = episode.creditsEndTime * 1000L + 100
        if (seekPosition >= host.duration) host.skipOverlay?.markAtEnd(true)
        else host.skipOverlay?.markBeforeEnd(true)
        host.seekTo(seekPosition)
        checkCredits()
    }

    private fun skipIntro() {
        // Same seek rule: introEndTime 90 gives 90100 ms, read back as 91 s, so the intro branch
        // (below introEndTime) is not re-entered; unlike skipCredits it goes on without an
        // overlay.
        if (episode.introEndTime <= 0) return
        val seekPosition = episode.introEndTime * 1000L + 100
        if (seekPosition >= host.duration) host.skipOverlay?.markAtEnd(true)
        else host.skipOverlay?.markBeforeEnd(true)
        host.seekTo(seekPosition)
    }

    fun onPlaybackProgress(playing: Boolean, forPlayReady: Boolean, duration: Long, position: Long) {
        val controlGlue = playbackFragment
        // Acts only when playing and forPlayReady are false, a fragment is attached and both times
        // are positive. Rounding up turns 89001 ms into 90 s.
        if (playing || controlGlue == null || position <= 0 || duration <= 0 || forPlayReady) return
        val durationSecs = ceil(duration / 1000.0).toInt()
        val positionSecs = ceil(position / 1000.0).toInt()
        // The intro window calls hideControls once while nothing shows, the gap hides the overlay,
        // the credits window (end inclusive) defers to updateCreditsState, and any other position
        // resets.
        if (hasIntro && hasCredits) {
            if (positionSecs >= episode.introStartTime && positionSecs < episode.introEndTime) {
                creditsController?.let { controller ->
                    if (!controller.isAnyShowing) {
                        Logger.e(
                            "ControlManager",
                            "showing intro $positionSecs $controller"
                        )
                        controller.hideControls(controlGlue.isPlaying)
                        EventReporter.reportItemClick(
                            episode.id,
                            "intro"
                        )
                    }
                }
            } else if (positionSecs >= episode.introEndTime && positionSecs < episode.creditsStartTime) {
                creditsController?.hide()
            } else if (positionSecs >= episode.creditsStartTime && positionSecs <= episode.creditsEndTime) {
                updateCreditsState(positionSecs, durationSecs)
            } else {
                creditsController?.reset()
            }
        } else if (hasIntro) {
            if (positionSecs >= episode.introStartTime && positionSecs < episode.introEndTime) {
                creditsController?.let { controller ->
                    if (!controller.isAnyShowing) {
                        Logger.e(
                            "ControlManager",
                            "showing intro $positionSecs $controller"
                        )
                        controller.hideControls(controlGlue.isPlaying)
                        EventReporter.reportItemClick(
                            episode.id,
                            "intro"
                        )
                    }
                }
            } else if (positionSecs >= episode.introEndTime) {
                creditsController?.hide()
            }
        } else if (hasCredits) {
            // Credits only: updateCreditsState does its own window checks for every position.
            updateCreditsState(positionSecs, durationSecs)
        } else {
            creditsController?.reset()
        }
    }

    /**
     * Clears the skip overlay and re-arms the countdown so it can show again.
     */
    fun onPlaybackReset() {
        creditsController?.clear()
        countdownView?.haveBeenShown = false
    }

    fun dismissOverlays(forStall: Boolean) {
        // Acts only for a stall: resets a visible skip overlay and stops a running countdown,
        // re-arming it.
        if (forStall) run {
            if (creditsController?.isAnyShowing == true) run {
                creditsController?.reset()
            }
            if (countdownView?.isCountingDown == true) {
                countdownView?.hideNextEpisode()
                countdownView?.cancelCountdown()
                countdownView?.haveBeenShown = false
            }
        }
    }

    /**
     * Views already resolved stay cached; one not yet resolved will resolve to null from now on.
     */
    fun reset() {
        playbackFragment = null
        countdownView?.cancelCountdown()
    }
}
