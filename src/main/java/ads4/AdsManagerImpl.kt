/*
 * Schedules a prepared list of ad breaks against content playback. A poller on the main looper
 * reads the content position every 300 ms, chooses a break with findAdToPlay and wraps it in an
 * ActiveAdBreak, which then receives player callbacks, progress, volume and layout changes. Events
 * from that break pass through adEventListener. It starts or stops volume observation and polling,
 * notifies registered listeners and the optional eventDispatcher, and clears the break once ads
 * complete or content resumes. The constructor registers listeners and caches cue points,
 * onAdsManagerLoaded should run before start so breaks are pruned and indexed, and destroy undoes
 * the registrations.
 */
package ads4

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import ui.control.PlaybackControl
import ads.core.Ad2
import ads.core.Ad3
import ads.core.AdContainer
import ads.core.AdError2
import ads.core.AdErrorDetails.AdErrorType
import ad.tracking.AdEvent2
import ad.tracking.AdEvent2.AdEventType
import ads.core.AdRequest
import ads.core.AdsSettings
import java.util.Collections
import app.auth.AdPlayer
import app.auth.AuthToken
import app.auth.ContentProgressProvider2
import app.auth.PlaybackProgress
import app.serviceconn.CustomTabHelper
import ad.tracking.EventTrackerListener
import ad.tracking.TrackersHandler
import ad.vast.TrackingEvent
import ad.tracking.VastErrorEvent
import ad.vast.AdBreak
import ad.vast.BreakAdKey
import ad.vast.TrackedBreak
import ad.vast.VastAdPair

class AdsManagerImpl constructor(
    private val context: Context,
    private val adContainer: AdContainer,
    private val ads: MutableList<AdBreak>,
    private val contentProgressProvider: ContentProgressProvider2,
    private val videoPlayerKey: Any,
    private val eventDispatcher: EventTrackerListener?,
    private val adBreakLoader: AdBreakLoader,
    private val rendererFactory: CreativeRendererFactory,
    private val request: AdRequest,
    private val debugEnabled: Boolean
) : Ad3, PlaybackControl {

    private var renderingSettings: AdsSettings? = null
    /**
     * Counts the breaks that have no unplayed ads. Only hasLoadedAds refreshes it, and
     * postProgressUpdate stops rescheduling once it reaches ads.size.
     */
    private var remainingAds = 0
    private var volumeObserver: VolumeObserver? = null
    private var clickHandler: CustomTabHelper? = null
    /**
     * Only one break is active at a time. loadAdBreak suspends the previous one, and the terminal
     * events in adEventListener clear it so the next poll can choose again.
     */
    private var currentAdBreak: ActiveAdBreak? = null
    private val adCuePoints: MutableList<Float> = ArrayList()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val adBreakStates = HashMap<Ad2, AdEventType>()
    private var lastContentProgress: PlaybackProgress = PlaybackProgress.UNKNOWN
    private val eventListeners =
        Collections.synchronizedSet(HashSet<AdEvent2.AdEventDispatcher>())
    private val adListeners =
        Collections.synchronizedSet(HashSet<AdError2.AdErrorListener>())
    private val rendererCache =
        lazy { RendererCache() }

    /**
     * Player callbacks are relayed to whichever break is active and dropped when none is.
     */
    private val contentListener = object : AdPlayer.AdPlayerListener {
        override fun onAdLoaded(token: AuthToken) {
            currentAdBreak?.listener?.onAdLoaded(token)
        }

        override fun onAdPlayed(token: AuthToken) {
            currentAdBreak?.listener?.onAdPlayed(token)
        }

        override fun onAdProgress(
            token: AuthToken,
            progress: PlaybackProgress?
        ) {
            // A null progress keeps the previous value instead of overwriting it.
            lastContentProgress = progress ?: lastContentProgress
            currentAdBreak?.listener?.onAdProgress(token, progress)
        }

        override fun onAdPaused(token: AuthToken) {
            currentAdBreak?.listener?.onAdPaused(token)
        }

        override fun onAdResumed(token: AuthToken) {
            currentAdBreak?.listener?.onAdResumed(token)
        }

        override fun onAdEnded(token: AuthToken) {
            currentAdBreak?.listener?.onAdEnded(token)
        }

        override fun onAdError(token: AuthToken) {
            currentAdBreak?.listener?.onAdError(token)
        }

        override fun onAdSkipped(token: AuthToken) {
            currentAdBreak?.listener?.onAdSkipped(token)
        }

        override fun onContentComplete() {
            // Long.MIN_VALUE makes hasPassedAd return false for every index, so findAdToPlay
            // settles on the last break in the list if it still has unplayed ads.
            loadAdBreak(Long.MIN_VALUE)
        }
    }
    private val layoutListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int,
        ) {
            val newRect = Rect(left, top, right, bottom)
            val oldRect = Rect(oldLeft, oldTop, oldRight, oldBottom)
            // Only width changes act: growing resets the active break and shrinking skips it,
            // while height-only changes are ignored.
            if (newRect != oldRect && newRect.width() != oldRect.width()) {
                if (newRect.width() > oldRect.width()) {
                    currentAdBreak?.reset()
                } else {
                    currentAdBreak?.skip()
                }
            }
        }
    }

    /**
     * Initializers and init blocks run in declaration order, so contentListener and layoutListener
     * already exist here. adUiController is built only after the player listener is registered.
     */
    init {
        adContainer.adPlayer?.addListener(contentListener)
        cacheAdCuePoints()
    }

    private val adUiController = AdOverlayView(context, adContainer)

    init {
        adContainer.viewGroup?.addOnLayoutChangeListener(layoutListener)
    }

    private val adEventListener = object : EventTrackerListener {
        override fun onState(key: BreakAdKey) {
            eventDispatcher?.onState(key)
        }

        override fun onAdError(error: AdError2) {
            // Polling stops only when no break has unplayed ads left; hasLoadedAds also refreshes
            // remainingAds.
            if (!hasLoadedAds()) {
                cancelProgressUpdate()
            }
            // PLAY-type errors still reach eventDispatcher but not the registered error listeners.
            if (error.details.type != AdErrorType.PLAY) {
                notifyAdListeners(error)
            }

            eventDispatcher?.onAdError(error)
        }

        override fun onConfig(trackedBreak: TrackedBreak) {
            eventDispatcher?.onConfig(trackedBreak)
        }

        override fun onResult(pair: VastAdPair) {
            eventDispatcher?.onResult(pair)
        }

        override fun onVastError(errorEvent: VastErrorEvent) {
            eventDispatcher?.onVastError(errorEvent)
        }

        // Not an override; it forwards tracking events only when eventDispatcher is a
        // TrackersHandler.
        fun onAdEvent(trackingEvent: TrackingEvent) {
            (eventDispatcher as? TrackersHandler)?.onTrackerEvent(trackingEvent)
        }

        override fun onAdEvent(event: AdEvent2) {
            handlePlayerEvent(event)
            // These three types end the active break. It is suspended on a later main-loop pass
            // but cleared now, so the next poll can load another break.
            if (event.getType() == AdEvent2.AdEventType.ALL_ADS_COMPLETED || event.getType() == AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED || event.getType() == AdEvent2.AdEventType.AD_BREAK_FETCH_ERROR
            ) {
                val pendingAd = currentAdBreak
                mainHandler.post(PendingAdRunnable(pendingAd))
                currentAdBreak = null
                if (!hasLoadedAds()) {
                    cancelProgressUpdate()
                }
            }
            eventDispatcher?.onAdEvent(event)
        }
    }

    private fun prepareAdBreaks(sampleRate: Double) {
        val iter: MutableIterator<AdBreak> = ads.iterator()
        while (iter.hasNext()) {
            val adBreak = iter.next()
            // Drops breaks whose startTimeMillis is below sampleRate, except those set to -1.
            if (adBreak.startTimeMillis != -1L && adBreak.startTimeMillis < sampleRate) {
                iter.remove()
            }
        }

        // Pod indices work as follows: "end" gets -1, "start" gets 0, and every other break counts
        // up from 1 in list order. For starts "start", null, "00:10", "end" the indices are 0, 1,
        // 2, -1.
        var index = 1
        for (adBreak in ads) {
            if (adBreak.startTime != null) {
                when (adBreak.startTime) {
                    "end" -> adBreak.podIndex = -1
                    "start" -> adBreak.podIndex = 0
                    else -> adBreak.podIndex = index++
                }
            } else {
                adBreak.podIndex = index++
            }
            adBreak.calculateDurations()
        }
    }

    /**
     * True means findAdToPlay skips this break. That holds for a -1 start always, otherwise when
     * startTimeMillis * 1000 exceeds position + 12000. At position 5000, a start of 10 gives
     * 10000, which is not above 17000, so the break is kept; a start of 20 gives 20000 and is
     * skipped.
     */
    private fun hasPassedAd(position: Long, index: Int): Boolean {
        if (position == Long.MIN_VALUE) {
            return false
        }
        val adBreak = ads[index]
        val isFixedRate = adBreak.startTimeMillis == -1L
        return isFixedRate || position + 12000 < adBreak.startTimeMillis * 1000
    }

    private fun notifyAdListeners(event: AdError2) {
        synchronized(adListeners) {
            for (listener in adListeners) {
                listener.onAdError(event)
            }
        }
    }

    private fun handlePlayerEvent(event: AdEvent2) {
        when (event.getType()) {
            // A break starting or resuming turns on volume observation and halts polling. Both run
            // on the main looper, where the poller also runs.
            AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent2.AdEventType.AD_BREAK_STARTED, AdEvent2.AdEventType.RESUMED -> mainHandler.post {
                play()
                cancelProgressUpdate()
            }
            // Content resuming or a break ending stops volume observation and restarts polling
            // after the default 300 ms.
            AdEventType.CONTENT_RESUME_REQUESTED, AdEventType.AD_BREAK_ENDED -> mainHandler.post {
                stop()
                postProgressUpdate()
            }
            else -> {}
        }

        // Registered listeners are notified once the main-thread work is posted, not after it has
        // run.
        synchronized(eventListeners) {
            for (listener in eventListeners) {
                listener.onAdEvent(event)
            }
        }
    }


    private fun loadAdBreak(position: Long): Boolean {
        val adBreak = findAdToPlay(position)
        if (adBreak != null) {
            if (currentAdBreak != null) {
                // Returning false for the same break keeps one ActiveAdBreak alive across
                // successive polls while the position stays in its window.
                if (currentAdBreak!!.getAdBreak() == adBreak) {
                    return false
                }
                currentAdBreak!!.suspend()
            }
            // Settings fall back to a default AdsSettings when onAdsManagerLoaded has not run yet.
            val activeAdBreak = ActiveAdBreak(
                adBreak,
                adBreakLoader,
                12000,
                99,
                adContainer,
                renderingSettings ?: AdsSettings(),
                clickHandler,
                adEventListener,
                rendererFactory,
                request,
                adUiController,
                getRendererCache(),
                position,
                debugEnabled,
            )
            currentAdBreak = activeAdBreak
            return true
        }
        return false
    }


    private fun postProgressUpdate(delayMs: Long = 300L) {
        // Skips scheduling when every break counts as played in remainingAds. Removing first keeps
        // at most one poll pending.
        if (remainingAds < ads.size) {
            mainHandler.removeCallbacks(progressPoller)
            mainHandler.postDelayed(progressPoller, delayMs)
        }
    }

    private fun cancelProgressUpdate() {
        mainHandler.removeCallbacks(progressPoller)
    }

    private val progressPoller = object : Runnable {
        override fun run() {
            // With no ad player the poller does not reschedule itself, so polling ends until
            // postProgressUpdate is called again.
            if (adContainer.adPlayer != null) {
                val currentProgress =
                    contentProgressProvider.contentProgress
                // Unknown progress skips break selection but still schedules the next poll.
                if (currentProgress != PlaybackProgress.UNKNOWN) {
                    val position = currentProgress.position
                    loadAdBreak(position)
                    if (currentAdBreak != null) {
                        currentAdBreak!!.onProgress(currentProgress)
                    }
                }
                postProgressUpdate()
            }
        }
    }


    private fun findAdToPlay(position: Long): AdBreak? {
        // Scans backwards from the last break and stops at the first one hasPassedAd does not
        // skip. That break is returned only if it still has unplayed ads; otherwise the result is
        // null, without looking at earlier breaks.
        var index = ads.size - 1
        while (index >= 0 && hasPassedAd(position, index)) {
            index--
        }
        return if (index >= 0 && ads[index].hasUnplayedAds)
            ads[index]
        else
            null
    }

    private fun hasLoadedAds() : Boolean {
        var remainingCount = 0
        for (ad in ads) {
            if (ad.hasUnplayedAds) {
                remainingCount++
            }
        }
        // With 4 breaks of which 1 still has unplayed ads, remainingAds becomes 3.
        remainingAds = ads.size - remainingCount
        return remainingCount > 0
    }

    /**
     * Runs at construction, before prepareAdBreaks prunes the list, so cue points are not updated for
     * removed breaks. Breaks with a -1 start yield -1.0.
     */
    private fun cacheAdCuePoints() {
        val count = ads.size
        for (i in 0 until count) {
            adCuePoints.add(ads[i].startTimeMillis.toFloat())
        }
    }

    private fun getRendererCache(): RendererCache {
        return rendererCache.value
    }

    override fun addAdListener(listener: AdError2.AdErrorListener) {
        synchronized(adListeners) {
            adListeners.add(listener)
        }
    }

    override fun setVolume(volume: Float) {
        if (currentAdBreak != null) {
            currentAdBreak!!.setVolume(volume)
        }
    }

    override fun removeAdListener(listener: AdError2.AdErrorListener) {
        synchronized(adListeners) {
            adListeners.remove(listener)
        }
    }

    override fun removeEventListener(listener: AdEvent2.AdEventDispatcher) {
        synchronized(eventListeners) {
            eventListeners.remove(listener)
        }
    }

    override fun destroy() {
        if (currentAdBreak != null) {
            currentAdBreak!!.destroy()
        }
        currentAdBreak = null
        if (eventDispatcher is TrackersHandler) {
            val trackerHandler = eventDispatcher as TrackersHandler
            trackerHandler.releaseTrackers()
        }
        getRendererCache().clear()
        if (clickHandler != null) {
            clickHandler!!.unbindService(context)
        }
        // Drops every pending poll, posted play/stop call and queued suspend before the state
        // below is released.
        mainHandler.removeCallbacksAndMessages(null)
        adBreakStates.clear()
        ads.clear()
        adContainer.adPlayer?.removeListener(contentListener)
        adContainer.viewGroup?.removeOnLayoutChangeListener(layoutListener)
        stop()
    }

    /**
     * The observer is created once and reused across play/stop cycles.
     */
    override fun play() {
        if (volumeObserver == null) {
            // The manager passes itself as listener, so system volume changes reach setVolume and
            // then the active break.
            volumeObserver = VolumeObserver(context, this, mainHandler)
        }
        volumeObserver?.play()
    }

    override fun addEventListener(listener: AdEvent2.AdEventDispatcher) {
        synchronized(eventListeners) {
            eventListeners.add(listener)
        }
    }

    override fun stop() {
        if (volumeObserver != null) {
            volumeObserver?.stop()
        }
    }

    override fun getAdCuePoints(): List<Float> {
        // Returns the backing list itself, not a copy.
        return adCuePoints
    }

    override fun onAdsManagerLoaded(settings: AdsSettings) {
        renderingSettings = settings
        // Only test mode creates the click helper. Without it, start binds nothing and renderers
        // get no companion helper.
        if (renderingSettings!!.isTestMode) {
            clickHandler =
                CustomTabHelper(debugEnabled, renderingSettings!!.colorSchemeParams)
            rendererFactory.setCompanion(clickHandler!!)
        }
        if (debugEnabled) {
            Log.d("AdsManager", " Got  AdsRenderingSettings " + settings.sampleRate)
        }
        // Pruning and pod indexing happen here, so breaks stay as constructed until settings
        // arrive.
        prepareAdBreaks(settings.sampleRate)
    }

    override fun discardAdBreak() {
    }

    override fun pause() {
        cancelProgressUpdate()
        if (currentAdBreak != null) {
            currentAdBreak!!.pause()
        }
    }

    override fun resume() {
        postProgressUpdate()
        if (currentAdBreak != null) {
            currentAdBreak!!.resume()
        }
    }

    override fun start() {
        // A zero delay queues the first poll at once, still on the main looper.
        postProgressUpdate(0)
        if (clickHandler != null) {
            clickHandler!!.bindService(context)
        }
    }

    /**
     * Captures the break at posting time, so clearing currentAdBreak right afterwards does not
     * stop it being suspended.
     */
    private class PendingAdRunnable(private val adBreak: ActiveAdBreak?) : Runnable {
        override fun run() {
            adBreak?.suspend()
        }
    }

    companion object
}
