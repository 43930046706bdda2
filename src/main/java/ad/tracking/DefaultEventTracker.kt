/*
 * Sends VAST error trackers in two stages: trackEvent fires the source's ERROR trackers at once
 * and then emits the event, and a collector on the given scope fires the source's verification
 * tracking events. pendingCount tracks emitted but unhandled elements so canFinish can decide
 * whether to cancel the collector.
 */
package ad.tracking

import ad.vast.AdBreak
import ad.vast.LinearAd
import ad.vast.TrackingEventType
import ad.vast.VastLinearAd
import ads.util.AdMacroResolver
import android.util.Log
import json4.EventSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableSharedFlow
import java.net.URLEncoder

/**
 * DefaultEventTracker tracks ad error events: it sends tracking requests via [EventSender]
 * and resolves tracker urls via [AdMacroResolver]. Emitted events are processed on the given scope.
 *
 */
class DefaultEventTracker(
    val tracker: EventSender,
    val macroProcessor: AdMacroResolver,
    private val eventFlow: MutableSharedFlow<Any>,
    private val scope: CoroutineScope
) : TrackerBase() {

    /**
     * Changed only inside synchronized blocks; volatile lets canFinish read it without a lock.
     */
    @Volatile
    private var pendingCount = 0

    /**
     * Starting undispatched subscribes the collector before the constructor returns, so events
     * emitted by trackEvent are not missed.
     */
    private val eventJob = scope.launch(start = CoroutineStart.UNDISPATCHED) { eventFlow.onEach { event ->
        if (event is VastErrorEvent) {
            val trackers = event.detail.getTrackingEvents()
            // Fires only unfired trackers that name no vendors or list this error's detail.
            trackers?.forEach { trackingEvent ->
                if (trackingEvent.canFire() && (trackingEvent.verificationVendors == null
                            || trackingEvent.verificationVendors.contains(event.source.detail))
                ) {
                    // mark trackers fired to block duplicates
                    trackingEvent.markFired()
                    try {
                        // Replaces the ad macros, then the error macros from the detail's value
                        // and name; one failure is logged and the loop continues.
                        tracker.sendUrl(trackingEvent.url,
                            {
                                val url = replaceMacros(it, null)
                                // process custom macros for errors
                                macroProcessor.buildErrorUrl(
                                    url,
                                    event.source.detail.value,
                                    event.source.detail.name
                                )
                            }, DefaultParamsSupplier
                        )
                    } catch (ex: Exception) {
                        Log.e("AdEventTracker", "error tracking event ${event.source.detail} ", ex)
                    }
                }
            }
        }
        // Runs for every element, error or not, balancing the increment made in emit.
        synchronized(this@DefaultEventTracker) { pendingCount-- }
    }.catch { }.collect() }

    /**
     * Without force it refuses while events are unhandled, e.g. two emits with one handled leaves
     * a count of 1; otherwise it cancels the collector.
     */
    override fun canFinish(force: Boolean): Boolean {
        super.canFinish(force)
        if (!force && pendingCount != 0) return false
        eventJob.cancel()
        return true
    }

    private fun replaceMacros(url: String, params: @JvmSuppressWildcards Map<String, String>?): String {
        return macroProcessor.buildAdUrl(null, url, params)
    }

    private fun emit(event: Any) {
        synchronized(this) { pendingCount++ }
        eventFlow.tryEmit(event)
    }

    fun trackEvent(event: VastErrorEvent) {
        val source = event.detail
        // Breaks and linear ads each have a prefix; other sources use an empty one.
        val trackerPrefix = when {
            source is AdBreak -> "mxAdBreakTrackers"
            source is LinearAd || source is VastLinearAd -> "mxAdTrackers"
            else -> ""
        }
        // Each unfired ERROR tracker is marked and sent with code set to the detail's value and
        // reason to the URL-encoded message, empty when null; without a trackerSender it is only
        // marked.
        source.getTrackers(trackerPrefix)?.get(TrackingEventType.ERROR)?.forEach { trackingEvent ->
            if (trackingEvent.canFire()) {
                // mark trackers fired to block duplicates
                trackingEvent.markFired()
                try {
                    tracker.config.trackerSender?.sendVastError(
                        trackingEvent,
                        {
                            replaceMacros(it, mapOf("code" to event.source.detail.value.toString(), "reason" to URLEncoder.encode(event.source.message ?: "", "UTF-8")))
                        }
                    )
                } catch (ex: Exception) {
                    Log.e("AdEventTracker", "error tracking event ${event.source.detail} ", ex)
                }
            }
        }

        emit(event)
    }

}
