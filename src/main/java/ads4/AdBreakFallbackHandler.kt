/*
 * onProgress asks for the fetch, the loader answers through onAdBreakLoaded or onAdBreakError, and
 * startBreak walks activeAds by the index current through playNext. Player callbacks reach the ad
 * at current only when its auth token matches, and each ActiveAd's state changes move the index on
 * through posted handler messages. The flags active, loaded, started and finished are only ever
 * set one way, which keeps the load, the start and the end of the break from running twice.
 */
package ads4

import ad.tracking.AdEvent2
import ad.tracking.EventTrackerListener
import ad.vast.AdBreak
import ad.vast.AdPlaybackHost
import ads.core.Ad2
import ads.core.AdContainer
import ads.core.AdError2
import ads.core.AdErrorDetails
import ads.core.AdRequest
import ads.core.AdsSettings
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.auth.AuthToken
import app.auth.PlaybackProgress
import app.serviceconn.CustomTabHelper

/**
 * Plays one VAST ad break on the container's own ad player: the break is fetched through the
 * ActiveAdBreak once content comes within [startDelay] ms of its start, and its ads are played one
 * after another once content reaches the start. A start of -1 (post-roll) plays as soon as it is
 * loaded. Each ad is followed by an ActiveAd, which turns the player callbacks into ad events.
 */
class AdBreakFallbackHandler(
    private val adBreak: AdBreak,
    private val activeAdBreak: ActiveAdBreak,
    private val startDelay: Long,
    private val index: Int,
    private val container: AdContainer,
    private val config: AdsSettings,
    private val clickHandler: CustomTabHelper?,
    private val request: AdRequest,
    private val tracker: EventTrackerListener,
    private val rendererFactory: CreativeRendererFactory,
    private val overlay: AdOverlayView,
    private val debug: Boolean
) : AdPlayerView {

    /**
     * Main-thread handler for the load timeouts and the posted hand-overs between ads; suspend
     * clears all of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val activeAds = ArrayList<ActiveAd>()
    /**
     * Index into activeAds; -1 before the break starts and activeAds.size after the last ad, so
     * currentAd is null in both cases.
     */
    private var current = -1
    private var active = true
    private var loaded = false
    private var started = false
    private var finished = false
    private var contentPosition = 0L

    /**
     * The break's start value is multiplied by 1000 to compare with content positions: 30 gives
     * 30000; any negative start becomes -1, the post-roll case.
     */
    private val startMs: Long
        get() = if (adBreak.startTimeMillis < 0) -1 else adBreak.startTimeMillis * 1000

    private val currentAd: ActiveAd?
        get() = activeAds.getOrNull(current)

    /**
     * Sent with every event of this break and also handed to each ActiveAd.
     */
    private fun params(): Map<String, String> = mapOf("adBreakTime" to adBreak.startTimeMillis.toString())

    override fun onProgress(progress: PlaybackProgress) {
        if (!active || finished) return
        contentPosition = progress.position
        if (!loaded) {
            // With startDelay 5000 and startMs 30000, the fetch is asked for from position 25000
            // on, on every progress until the break is loaded; a post-roll asks at once.
            if (startMs < 0 || startMs - contentPosition <= startDelay) requestBreak()
        } else if (!started && (startMs < 0 || contentPosition >= startMs)) {
            startBreak()
        }
    }

    // A break whose ads are all inline needs no fetch; otherwise its first wrapper is fetched once.
    private fun requestBreak() {
        val creative = adBreak.firstCreative
        if (creative == null) {
            // Without a creative and without ads nothing is fetched or started, so the break stays
            // unloaded.
            if (adBreak.ads.isNotEmpty()) onAdBreakLoaded(adBreak, contentPosition)
            return
        }
        if (!activeAdBreak.canHandle(creative)) {
            if (debug) Log.d(TAG, "load break $index at ${adBreak.startTimeMillis}")
            activeAdBreak.load(adBreak, config.timeoutSource.timeoutMs)
        }
    }

    override fun onAdBreakLoaded(breakData: AdBreak?, remainingTime: Long) {
        if (!active || loaded || breakData == null) return
        loaded = true
        for (ad in breakData.ads) {
            selectMedia(ad)
            activeAds.add(
                ActiveAd(
                    ad, config, clickHandler, container.adPlayer, 199,
                    { a, state -> onAdState(a, state) }, { _, _ -> },
                    tracker, request, params(), debug
                )
            )
        }
        // An empty ads list ends the break through the error path, so content resumes without an
        // ad.
        if (activeAds.isEmpty()) {
            onAdBreakError(breakData, AdErrorDetails(AdErrorDetails.AdErrorType.LOAD,
                AdErrorDetails.AdErrorCode.VAST_EMPTY_RESPONSE, "Empty VAST response"))
        } else if (startMs < 0 || contentPosition >= startMs) {
            startBreak()
        }
    }

    // The media the player gets (the ad's token): its first file of a type the request accepts (any
    // when it names none).
    private fun selectMedia(ad: Ad2) {
        val host = ad as? AdPlaybackHost ?: return
        if (host.getSelectedMedia() != null) return
        // A getMediaFiles that throws counts as no files; with no matching file the ad gets no
        // media and is still queued.
        val file = runCatching { host.getMediaFiles() }.getOrNull()?.firstOrNull {
            // A mimeTypes list of video/mp4 skips a video/webm file; a null list accepts any file
            // with a URL.
            it.url != null && request.mimeTypes?.contains(it.mimeType) ?: true
        } ?: return
        host.setSelectedMedia(AuthToken(file.url!!.trim()), file.width, file.height, file.mimeType)
    }

    override fun onAdBreakError(breakData: AdBreak?, errorDetails: AdErrorDetails?) {
        if (!active || finished) return
        // finished keeps finishBreak and further errors from sending a second set of end events.
        finished = true
        adBreak.hasUnplayedAds = false
        if (errorDetails != null) tracker.onAdError(AdError2(errorDetails, null))
        // When no ad has started, current is -1 and these records carry no ad.
        dispatch(AdEvent2.AdEventType.AD_BREAK_FETCH_ERROR)
        dispatch(AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED)
        dispatch(AdEvent2.AdEventType.ALL_ADS_COMPLETED)
    }

    private fun startBreak() {
        started = true
        dispatch(AdEvent2.AdEventType.CONTENT_PAUSE_REQUESTED)
        dispatch(AdEvent2.AdEventType.AD_BREAK_STARTED)
        playNext()
    }

    // Ends the current ad's companions and overlay, then loads the next ad or ends the break.
    private fun playNext() {
        currentAd?.let { endAd(it) }
        // Past the last ad, getOrNull gives null and the break finishes.
        current++
        val next = currentAd
        if (next == null) {
            finishBreak()
            return
        }
        val ad = next.getAd()
        next.companions = rendererFactory.createRenderers(ad, container, next.ads)
        next.companions.forEach { it.load() }
        overlay.setCallback(next)
        next.setLoadTimeoutActive(true)
        // The ActiveAd itself is posted as the load timeout; state 201 or endAd removes it before
        // it runs.
        handler.postDelayed(next, request.mediaLoadTimeoutMs.toLong())
        container.adPlayer?.loadAd(ad.authToken, ad.adPodInfo)
    }

    private fun endAd(ad: ActiveAd) {
        handler.removeCallbacks(ad)
        ad.setLoadTimeoutActive(false)
        ad.companions.forEach { it.release() }
        overlay.dismiss()
    }

    private fun finishBreak() {
        if (finished) return
        finished = true
        adBreak.hasUnplayedAds = false
        dispatch(AdEvent2.AdEventType.AD_BREAK_ENDED)
        dispatch(AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED)
        dispatch(AdEvent2.AdEventType.ALL_ADS_COMPLETED)
    }

    // Skipped, completed and failed ads hand over to the next one (posted: the state is still
    // being set when this runs).
    private fun onAdState(ad: ActiveAd, state: Int) {
        // States of an ad that is no longer current are dropped.
        if (ad !== currentAd) return
        when (state) {
            201 -> {
                handler.removeCallbacks(ad)
                ad.setLoadTimeoutActive(false)
                ad.companions.forEach { it.start() }
            }
            205 -> {
                container.adPlayer?.stopAd(ad.getAd().authToken)
                // The posted check stops two queued hand-overs for one ad from skipping the ad
                // after it.
                handler.post { if (ad === currentAd) playNext() }
            }
            206, 207 -> handler.post { if (ad === currentAd) playNext() }
        }
    }

    private fun dispatch(type: AdEvent2.AdEventType) {
        // The record takes the ad at current, so break-level events before the first ad or after
        // the last go out without one.
        tracker.dispatch(AdRecord(type, currentAd?.getAd(), params()))
    }

    /**
     * Player callbacks whose token is not the current ad's are ignored.
     */
    private fun adFor(token: AuthToken?): ActiveAd? = currentAd?.takeIf { it.getAd().authToken == token }

    override fun onAdLoaded(id: AuthToken?) {
        val ad = adFor(id) ?: return
        ad.onLoaded(id)
        container.adPlayer?.play(id)
    }

    override fun onAdPlayed(id: AuthToken?) {}

    override fun onAdProgress(id: AuthToken?, currentProgress: PlaybackProgress?) {
        val ad = adFor(id) ?: return
        val progress = currentProgress ?: PlaybackProgress.UNKNOWN
        ad.onProgress(id, progress)
        overlay.onProgress(id, progress)
    }

    override fun onAdPaused(id: AuthToken?) {
        adFor(id)?.sendPaused(id)
    }

    override fun onAdResumed(id: AuthToken?) {
        adFor(id)?.sendResumed(id)
    }

    override fun onAdEnded(id: AuthToken?) {
        adFor(id)?.onComplete(id)
    }

    override fun onAdError(id: AuthToken?) {
        adFor(id)?.reportError(id, AdErrorDetails.AdErrorCode.VAST_MEDIA_NOT_FOUND, "Ad media could not be played")
    }

    override fun onAdSkipped(id: AuthToken?) {
        adFor(id)?.let { it.skip(it.getAd()) }
    }

    override fun onContentComplete() {
        // A post-roll that progress updates have not loaded is requested when content completes.
        if (startMs < 0 && !loaded) requestBreak()
    }

    override fun close() {
        currentAd?.sendPlayerExpanded()
    }

    override fun mute() {
        currentAd?.sendPlayerCollapsed()
    }

    override fun setVolume(volume: Float) {
        currentAd?.onVolumeChanged(volume)
    }

    override fun pause() {
        currentAd?.let { container.adPlayer?.pause(it.getAd().authToken) }
    }

    override fun resume() {
        currentAd?.let { container.adPlayer?.play(it.getAd().authToken) }
    }

    /** Drops later load and progress results; the ad playing now is left to the player. */
    fun suspend() {
        active = false
        handler.removeCallbacksAndMessages(null)
        currentAd?.let { endAd(it) }
    }

    fun destroy() {
        suspend()
        // The ad at current is still set after suspend, so it is stopped in the player before the
        // list is dropped.
        currentAd?.let { container.adPlayer?.stopAd(it.getAd().authToken) }
        activeAds.clear()
        // current -1 makes currentAd null, so later player callbacks find no ad.
        current = -1
    }

    companion object {
        private const val TAG = "AdBreakFallbackHandler"
    }
}
