/*
 * Tracks one playing ad and turns player callbacks into analytics events and errors on the single
 * eventTracker. Each player callback is accepted only when its AuthToken matches the ad's own
 * token. Accepted callbacks move an integer state forward through setState, which notifies
 * stateListener and dispatches the event that matches the new state. The normal path runs 199 →
 * 200 on load, → 201 once a valid progress passes the duration check, then through the quartiles
 * and ends in 205, 206 or 207. The instance is also the click listener for overlay views tagged
 * with an ActiveAd, and the Runnable posted as a media load timeout.
 */
package ads4

import ad.tracking.EventTrackerListener
import ad.vast.AdSlotContainer
import ad.vast.LinearAd
import ad.vast.VastAdNode
import ads.core.Ad2
import ad.tracking.AdEvent2
import ads.core.AdError2
import ads.core.AdErrorDetails
import ads.core.AdMediaTracker
import ads.core.AdRequest
import ads.core.AdsSettings
import ads.core.CreativeInfo
import ui.control.Presenter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import app.auth.AdPlayer
import app.auth.AuthToken
import app.auth.PlaybackProgress
import com.torvonex.videoplayer.television.R
import app.serviceconn.CustomTabHelper

class ActiveAd(
    private val ad: Ad2,
    private val config: AdsSettings,
    private val clickHandler: CustomTabHelper?,
    private val player: AdPlayer?,
    initialState: Int,
    private val stateListener: (ActiveAd, Int) -> Unit,
    private val progressListener: (ActiveAd, PlaybackProgress) -> Unit,
    private val eventTracker: EventTrackerListener,
    private val settings: AdRequest,
    private val extraParams: Map<String, String>,
    private val debug: Boolean
) : AdMediaTracker, View.OnClickListener, AdSlotContainer, Runnable {

    /**
     * Replaced by initialState in init. setState ignores a repeat of the current value, so the
     * starting value decides which transitions are possible.
     */
    private var state: Int = 0
    /**
     * Set through setLoadTimeoutActive and cleared by run, so it reads true only while a posted
     * timeout has not yet fired.
     */
    private var loadTimeoutActive = false
    /**
     * True from onBufferingStart until the next known progress, so every buffering "1" event is
     * followed by exactly one buffering "0".
     */
    private var buffering = false
    /**
     * Null until the first onVolumeChanged, so the first call always dispatches VOLUME_CHANGE.
     * UNMUTE needs the previous value to be exactly 0.
     */
    private var lastVolume: Float? = null
    private var verificationResources: List<Presenter>? = null
    /**
     * Latest accepted progress, UNKNOWN until then. Every adPosition sent in events is read from
     * here in milliseconds.
     */
    private var progress: PlaybackProgress = PlaybackProgress.UNKNOWN
    /**
     * The dispatcher and errorListener are both the same eventTracker, so state events and errors
     * reach one receiver.
     */
    private val eventDispatcher: AdEvent2.EventDispatcher = eventTracker
    private val errorListener: AdError2.AdErrorListener = eventTracker

    override val ads: List<CreativeInfo>
        get() = ad.companionAds

    override var companions: List<Presenter>
        get() = verificationResources ?: emptyList()
        set(companions) {
            verificationResources = companions
        }

    init {
        state = initialState
    }

    val positionMs: Long
        get() = progress.position

    val isTimeoutActive: Boolean
        get() = loadTimeoutActive

    // Accepts a reported duration within 10% of the expected one
    private fun checkDurationMatch(reportedDurationMs: Long): Boolean {
        // For example, reportedDurationMs = 30000 gives a window of 27000 to 33000. An ad.duration of 30 (30000)
        // passes, while 34 (34000) fails.
        val lower = (0.9 * reportedDurationMs).toInt()
        val upper = (reportedDurationMs * 1.1).toInt()
        // ad.duration is in seconds and is scaled to milliseconds. The bounds are truncated by
        // toInt, and a value equal to either bound still passes.
        val expected = ad.duration * 1000

        if (lower > expected || upper < expected) {
            if (debug) Log.e("ActiveAd", "Duration mismatch found $reportedDurationMs Expected ${expected}")
            // Reports the mismatch, moves to 207 and returns false, so onProgress never reaches
            // 201 for this ad.
            errorListener.onAdError(
                AdError2(
                    AdErrorDetails(
                        AdErrorDetails.AdErrorType.LOAD,
                        AdErrorDetails.AdErrorCode.MEDIA_DURATION_MISMATCH,
                        "Video player expecting different duration"
                    ),
                    ad
                )
            )
            setState(207)
            return false
        }

        // Second check only for a single-ad pod backed by VastAdNode. A missing or non-integer
        // mxParameters Duration attribute skips it, while a value in seconds is tested against the
        // same window.
        if (ad.adPodInfo?.totalAds == 1 && ad is VastAdNode) {
            val mxDuration = ad.getMediaFileAttribute("mxParameters", "Duration")
            val durationSec = mxDuration?.toIntOrNull()
            if (durationSec != null) {
                val durationMs = durationSec * 1000
                if (lower > durationMs || upper < durationMs) {
                    errorListener.onAdError(
                        AdError2(
                            AdErrorDetails(
                                AdErrorDetails.AdErrorType.LOAD,
                                AdErrorDetails.AdErrorCode.MEDIA_DURATION_MISMATCH,
                                "Video player expecting different duration"
                            ),
                            ad
                        )
                    )
                    setState(207)
                    return false
                }
            }
        }
        return true
    }

    private fun handleClick(context: Context, clicked: Ad2) {
        // CLICKED is dispatched before the URL is opened, so it is recorded even when opening
        // fails.
        eventDispatcher.dispatch(
            Analytics(AdEvent2.AdEventType.CLICKED, clicked, extraParams)
        )

        // runCatching swallows a non-LinearAd, any null in the primaryLinear → wrapper → vastUrl
        // chain, and a failing startActivity.
        runCatching {
            val uri = Uri.parse((clicked as LinearAd).primaryLinear!!.wrapper!!.vastUrl!!)
            if (clickHandler != null) {
                clickHandler.openUrl(context, uri.toString())
            } else {
                // Without a CustomTabHelper, a plain VIEW intent is used. FLAG_ACTIVITY_NEW_TASK
                // lets it start from a view's context that may not be an Activity.
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = uri
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }
    }

    // States: 199 loading, 200 loaded, 201 started, 202-204 quartiles, 205 skipped, 206 completed, 207 error
    private fun setState(newState: Int) {
        // Repeated transitions are no-ops, so duplicate player callbacks never dispatch an event
        // twice.
        if (state == newState) return

        // The listener runs before state is updated, so a listener calling getState still sees the
        // old value.
        stateListener.invoke(this, newState)
        if (debug) Log.d("ActiveAd", " Ad state changed $state new state $newState")
        state = newState

        // 199 and 207 dispatch nothing here. Errors reach errorListener directly at the call
        // sites.
        when (newState) {
            200 -> {
                eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.LOADED, ad, extraParams))
            }

            201 -> {
                val params = mutableMapOf<String, String>().apply {
                    // Duration is sent in whole seconds, for example 30500 ms → "30". This branch
                    // requires player to be non-null. putAll runs last, so extraParams override
                    // these keys.
                    put("duration", (progress.duration / 1000).toString())
                    put("volume", (player!!.volume / 100).toString())
                    putAll(extraParams)
                }
                eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.STARTED, ad, params))
            }

            202 -> {
                eventDispatcher.dispatch(
                    Analytics(AdEvent2.AdEventType.FIRST_QUARTILE, ad, extraParams)
                )
            }

            203 -> {
                eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.MIDPOINT, ad, extraParams))
            }

            204 -> {
                eventDispatcher.dispatch(
                    Analytics(AdEvent2.AdEventType.THIRD_QUARTILE, ad, extraParams)
                )
            }

            205 -> {
                // With map plus pair, the added adPosition wins over a same-named key in
                // extraParams.
                val params = extraParams + ("adPosition" to progress.position.toString())
                eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.SKIPPED, ad, params))
            }

            206 -> {
                eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.COMPLETED, ad, extraParams))
            }
        }
    }

    /**
     * Wraps an AdRecord so events can be built with the ad and parameters in one call.
     */
    private class Analytics(type: AdEvent2.AdEventType, ad: Ad2?, params: Map<String, String>?) :
        AdEvent2 by AdRecord(type, ad, params)

    fun checkAdId(token: AuthToken?) {
        this.ad.authToken == token
    }

    fun sendPlayerCollapsed() {
        val params = extraParams + ("adPosition" to progress.position.toString())
        eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.PLAYER_COLLAPSED, ad, params))
    }

    fun sendPlayerExpanded() {
        val params = extraParams + ("adPosition" to progress.position.toString())
        eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.PLAYER_EXPANDED, ad, params))
    }

    fun sendResumed(token: AuthToken?) {
        if (this.ad.authToken != token) return

        val params = extraParams + ("adPosition" to progress.position.toString())
        eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.RESUMED, ad, params))
    }

    fun sendSkippableStateChanged(skipOffset: Long) {
        val params = mutableMapOf<String, String>().apply {
            put("skipOffset", skipOffset.toString())
            // skipOffset is put first, so an extraParams entry with that key replaces it.
            putAll(extraParams)
        }
        eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.SKIPPABLE_STATE_CHANGED, ad, params))
    }

    fun onVolumeChanged(volume: Float) {
        // Example: volumes 0.5, 0, 0.3 give VOLUME_CHANGE, then VOLUME_CHANGE plus MUTE, then
        // VOLUME_CHANGE plus UNMUTE.
        if (lastVolume == volume) return

        eventDispatcher.dispatch(
            Analytics(
                AdEvent2.AdEventType.VOLUME_CHANGE,
                ad,
                extraParams + ("adPosition" to progress.position.toString()) + ("volume" to volume.toString())
            )
        )

        if (volume == 0f) {
            eventDispatcher.dispatch(
                Analytics(
                    AdEvent2.AdEventType.MUTE,
                    ad,
                    extraParams + ("adPosition" to progress.position.toString()) + ("volume" to volume.toString())
                )
            )
        } else if (lastVolume == 0f && volume > 0) {
            eventDispatcher.dispatch(
                Analytics(
                    AdEvent2.AdEventType.UNMUTE,
                    ad,
                    extraParams + ("adPosition" to progress.position.toString()) + ("volume" to volume.toString())
                )
            )
        }

        lastVolume = volume
    }

    fun setLoadTimeoutActive(active: Boolean) {
        loadTimeoutActive = active
    }

    fun skip(skipAd: Ad2) {
        // Only skips when the given ad is this ad. State 205 is set from any state, including
        // before start.
        if (ad == skipAd) {
            setState(205)
        }
    }

    override fun onProgress(token: AuthToken?, progress: PlaybackProgress) {
        if (ad.authToken != token) return

        // Progress is stored and forwarded to progressListener before any state check, even after
        // the ad has ended.
        this.progress = progress
        progressListener.invoke(this, progress)

        // At most one state step per call, so a jump past several quartiles needs successive
        // callbacks to emit each quartile event. AD_PROGRESS is sent only on calls that caused no
        // transition.
        if (state == 200 && progress.isValid) {
            if (checkDurationMatch(progress.duration)) {
                setState(201)
            }
        } else if (state == 201 && progress.isQuarterViewed) {
            setState(202)
        } else if (state == 202 && progress.isHalfViewed) {
            setState(203)
        } else if (state == 203 && progress.isThreeQuartersViewed) {
            setState(204)
        } else {
            eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.AD_PROGRESS, ad, extraParams))
        }

        // The buffering end is reported on the first known progress after a buffering start.
        if (buffering && progress != PlaybackProgress.UNKNOWN) {
            buffering = false
            eventDispatcher.dispatch(
                Analytics(
                    AdEvent2.AdEventType.AD_BUFFERING,
                    ad,
                    extraParams + ("buffering" to "0")
                )
            )
        }
    }

    fun onBufferingStart(token: AuthToken?) {
        if (ad.authToken != token) return

        buffering = true
        eventDispatcher.dispatch(
            Analytics(
                AdEvent2.AdEventType.AD_BUFFERING,
                ad,
                extraParams + ("buffering" to "1")
            )
        )
    }

    fun onComplete(token: AuthToken?) {
        if (ad.authToken != token) return
        // Completion counts only from started through skipped, so it is ignored before start and
        // after an error.
        if (state in 201..205) {
            setState(206)
        }
    }

    fun reportError(token: AuthToken?, code: AdErrorDetails.AdErrorCode, message: String?) {
        // Without a player, errors for this ad are dropped entirely.
        if (ad.authToken != token || player == null) return

        // A media load timeout is also logged as a LOG event, with the error details merged with
        // extraParams; extraParams win on key clashes.
        if (code == AdErrorDetails.AdErrorCode.VAST_MEDIA_LOAD_TIMEOUT) {
            val details = AdErrorDetails(AdErrorDetails.AdErrorType.PLAY, code, message)
            eventDispatcher.dispatch(
                Analytics(
                    AdEvent2.AdEventType.LOG,
                    ad,
                    details.asMap().toMutableMap().apply { putAll(extraParams) }
                )
            )
        }

        errorListener.onAdError(
            AdError2(
                AdErrorDetails(AdErrorDetails.AdErrorType.PLAY, code, message ?: ""),
                ad
            )
        )
        setState(207)
    }

    fun onLoaded(token: AuthToken?) {
        // Loading is accepted only from 199, so a second load callback does nothing.
        if (ad.authToken == token && state == 199) {
            setState(200)
        }
    }

    fun sendPaused(token: AuthToken?) {
        if (ad.authToken != token) return

        val params = extraParams + ("adPosition" to progress.position.toString())
        eventDispatcher.dispatch(Analytics(AdEvent2.AdEventType.PAUSED, ad, params))
    }

    fun getState(): Int = state

    fun getAd(): Ad2 = ad

    override fun onClick(view: View?) {
        // Views without a tag are ignored. The ad comes from the view's tag rather than from this
        // instance, and the tag must be an ActiveAd.
        if (view == null || view.tag == null) return

        when (view.id) {
            // skip compares the tagged ad with this ad, so the press only takes effect when the
            // button is bound to this instance.
            R.id.skipButton -> skip((view.tag as ActiveAd).ad)
            R.id.ctaView -> handleClick(view.context, (view.tag as ActiveAd).ad)
            R.id.overlay -> {
                eventDispatcher.dispatch(
                    Analytics(AdEvent2.AdEventType.TAPPED, (view.tag as ActiveAd).ad, extraParams)
                )
            }
        }
    }

    override fun run() {
        // Runs when the load timeout fires. State 200 means loaded but never started, so a timeout
        // is reported with the ad's own token to pass the token check. For example,
        // mediaLoadTimeoutMs 8000 reads "8 seconds".
        loadTimeoutActive = false
        if (getState() == 200) {
            reportError(
                ad.authToken,
                AdErrorDetails.AdErrorCode.VAST_MEDIA_LOAD_TIMEOUT,
                "VAST media file loading reached a timeout of ${settings.mediaLoadTimeoutMs / 1000} seconds."
            )
        }
    }
}
