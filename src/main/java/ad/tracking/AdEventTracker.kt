package ad.tracking

import android.util.Log
import android.view.View
import ad.vast.AdEventSet
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ads.core.Ad2
import ads.core.AdError2
import ad.tracking.AdEvent2
import ads.core.ObstructionInfo
import ads.util.AdMacroResolver
import json4.EventSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.ads2.AdTracker
import java.util.EnumMap
import java.util.LinkedList

/**
 * Fires tracking pixels for ad events and ad errors, and forwards player events to the
 * verification pixel trackers of the ad.
 */
class AdEventTracker(
    private val provider: Ad2,
    sessionFactory: VerificationSessionFactory?,
    private val pixelSender: EventSender,
    private val macroResolver: AdMacroResolver,
    override val trackingTypes: List<ObstructionInfo>,
    private var view: View,
    trackersSupplier: () -> Map<TrackingEventType, List<TrackingEvent>>?,
    private val eventFlow: MutableSharedFlow<Any>,
    scope: CoroutineScope
) : TrackerBase(), AdTracker, AdError2.AdErrorListener, AdEvent2.AdEventDispatcher {

    /**
     * Null when the ad is not an AdTrackingSource. Then fireEventTrackers returns at once and
     * onAdEvent never emits to the flow.
     */
    private val providerTrackers: Map<TrackingEventType, List<TrackingEvent>>? = (provider as? AdTrackingSource)?.getAllTrackers()

    // trackers named mxAdTrackers come from the ad itself when it has them, otherwise they are copied from the supplier
    private val trackers: Map<TrackingEventType, List<TrackingEvent>>? =
        if(provider is AdTrackingSource && provider.hasTrackers("mxAdTrackers")){
            provider.getTrackers("mxAdTrackers")
        }else {
            // New TrackingEvent instances are built from name, urls and options. So the events
            // marked triggered here are not the supplier's own objects.
            EnumMap<TrackingEventType, MutableList<TrackingEvent>>(TrackingEventType::class.java).apply {
                trackersSupplier()?.forEach { (k, v) ->
                    getOrPut(k) { LinkedList() }.addAll(v.map { t -> TrackingEvent(t.name, t.urls, t.options) })
                }
            }
        }

    /**
     * Built once at construction from the view passed in. Later changes to view do not reach these
     * trackers.
     */
    private val pixelTrackers = createPixelTrackers(sessionFactory, view)

    /** Number of emitted events not yet processed by [job]; [canFinish] waits for it to drop to zero. */
    private var pendingCount: Int = 0

    /**
     * The count is raised before tryEmit. canFinish(false) treats the event as pending until the
     * collector lowers the count again.
     */
    private fun emit(event: Any) {
        pendingCount++
        eventFlow.tryEmit(event)
    }

    /**
     * Processes emitted events: fires the provider trackers for ad events and ad errors.
     */
    private val job = eventFlow
        .onEach { event ->
            when (event) {
                is AdEvent2 -> TrackingEventType.fromValue(event.getType())?.let { type ->
                    fireEventTrackers(type)
                    // START also fires the IMPRESSION trackers. canTrigger keeps either list from
                    // firing twice.
                    if(type == TrackingEventType.START) fireEventTrackers(TrackingEventType.IMPRESSION)
                }
                is AdError2 -> {
                    providerTrackers?.get(TrackingEventType.ERROR)
                        ?.forEach { tracker ->
                            if (tracker.canTrigger()) {
                                tracker.markTriggered()
                                try {
                                    // Each URL is resolved first, then given the error's type code
                                    // and name.
                                    pixelSender.send(tracker.urls, { resolveUrl(it).let{s-> macroResolver.buildErrorUrl(s, event.error.code.code, event.error.code.name)} }, { LinkedHashMap() })
                                } catch (e: Exception) {
                                    Log.e("AdEventTracker", "error tracking event ${event.error.type} ", e)
                                }
                            }
                        }
                }
            }
            //finished one queue item
            pendingCount--
        }
        .catch { }
        .launchIn(scope)

    // build a pixel tracker for each verification resource of the ad
    private fun createPixelTrackers(
        factory: VerificationSessionFactory?,
        view: View
    ): List<IAdPixelTracker> {
        // Must stay a LinkedList because canFinish casts to LinkedList to clear it.
        val trackers = LinkedList<IAdPixelTracker>()
        // With no factory, or an ad that is not an AdTrackingSource, the list stays empty and
        // every pixel-tracker call below does nothing.
        if (factory != null && provider is AdTrackingSource) {
            provider.getVerificationResources()?.forEach {
                // resolve ad macro so they can be fired
                resolveTrackerUrls(provider, it)
                // Vendor and creativeType on the set were already rewritten in place before the
                // tracker is built.
                trackers.add(PixelTracker(factory, view, it, false))
            }
        }
        return trackers
    }

    private fun resolveTrackerUrls(ad: Ad2, adEventSet: AdEventSet) {
        // Null or empty values are left as they are.
        adEventSet.vendor?.takeIf (String::isNotEmpty)
            ?.let{ adEventSet.vendor = macroResolver.fillAdMacros(ad, it) }
        adEventSet.creativeType?.takeIf (String::isNotEmpty)
            ?.let{ adEventSet.creativeType = macroResolver.fillAdMacros(ad, it) }
    }

    /**
     * Iterates over the provider trackers of the given [type] and fires those that can still trigger.
     */
    private fun fireEventTrackers(type: TrackingEventType) {
        val list = providerTrackers?.get(type) ?: return
        for (event in list) {
            if (event.canTrigger()) {
                // Marked before sending, so a failed send is logged and never retried.
                event.markTriggered()
                try {
                    pixelSender.send(event.urls, { resolveUrl(it) }, { LinkedHashMap() })
                } catch (e: Exception) {
                    Log.e("AdEventTracker", "e ", e)
                }
            }
        }
    }

    // Resolve and prepare url so it is ready to be send through network client
    private fun resolveUrl(url: String, params: Map<String, String>? = null): String = macroResolver.buildAdUrl(provider, url, params)

    // on AdError2 event listener
    override fun onAdError(adError: AdError2) {
        // These trackers fire right away on the caller's thread. The provider's error trackers
        // fire later in the job, through emit.
        trackers?.get(TrackingEventType.ERROR)?.forEach { tracker ->
            if(tracker.canTrigger()) {
                tracker.markTriggered()
                try {
                    // If sender is null nothing is sent, yet the tracker stays marked triggered.
                    pixelSender.trackerSender().sender?.sendError(tracker) { url-> resolveUrl(url, mapOf("code" to adError.error.code.code.toString(), "reason" to adError.error.message.toString())) }
                } catch (ex: Exception) {
                    Log.e("AdEventTracker", "error tracking event ${adError.error.type} ", ex)
                }
            }
        }
        // Emitted even when providerTrackers is null, unlike onAdEvent. The job then only lowers
        // the count.
        emit(adError)
    }

    // make sure all triggers have been sent. If this method return false that means the
    // reporter is trying to sends more trackers and does not let itself to be released
    override fun canFinish(force: Boolean): Boolean {
        // The result of the base check is ignored.
        super.canFinish(force)
        // no pending trackers
        if(force || pendingCount == 0) {
            // A forced finish cancels the job even with events still pending, so those events are
            // never processed.
            job.cancel()
            // release pixel sessions
            pixelTrackers.forEach(IAdPixelTracker::release)
            (pixelTrackers as LinkedList<IAdPixelTracker>).clear()
            return true
        }
        return false
    }

    // on AdEvent2 event listener
    override fun onAdEvent(event: AdEvent2) {
        // Event types unknown to TrackingEventType are neither fired nor emitted.
        TrackingEventType.fromValue(event.getType())?.let { type->
            trackers?.get(type)?.forEach { tracker ->
                if (tracker.canTrigger()) {
                    tracker.markTriggered()
                    try {
                        // The event's adData is passed as macro parameters.
                        pixelSender.trackerSender().sender?.sendEvent(tracker) { resolveUrl(it, event.getAdData()) }
                    } catch (e: Exception) {
                        Log.e("AdEventTracker", "e ", e)
                    }
                }
            }
            // if you set provider that means you need trackers
            if(providerTrackers != null) emit(event)
        }
    }

    // reports the error to trackers with a verification, otherwise fires their verification-not-executed trackers
    fun trackVerificationNotExecuted(adError: AdError2){
        pixelTrackers.forEach { pixelTracker->
            if(pixelTracker.hasVerification()) {
                // A tracker with a verification gets the error recorded and is released. The
                // others fire their VERIFICATION_NOT_EXECUTED trackers.
                pixelTracker.recordError(adError.error.details, adError.error.code)
                pixelTracker.release()
            }else{
                pixelTracker.adEventSet.events?.get(TrackingEventType.VERIFICATION_NOT_EXECUTED)?.forEach {
                    if(it.canTrigger()){
                        it.markTriggered()
                        try {
                            // Inside this lambda "it" is the URL. In the log line below it is the
                            // tracker again.
                            pixelSender.send(it.urls, { resolveUrl(it).let{s-> macroResolver.buildErrorUrl(s, adError.error.code.code, adError.error.code.name)} }, { LinkedHashMap() })
                        }catch (e: Exception){
                            Log.e("AdEventTracker", "Error tracking ${it.name} ", e)
                        }
                    }
                }
            }
        }
    }

    // for all AdEvent2 as they arrive - video started loaded completed and so on
    fun dispatchVideoEvent(event: AdEvent2){
        pixelTrackers.forEach {
            when (event.getType()) {
                AdEvent2.AdEventType.STARTED -> event.getAdData().let { ad ->
                    it.attach(this)
                    // Metrics are set only when adData holds numeric "duration" and "volume".
                    val duration = ad["duration"]?.toFloatOrNull()
                    val volume = ad["volume"]?.toFloatOrNull()
                    if (duration != null && volume != null) it.setMetrics(duration, volume, provider.getSkipTimeOffset())
                }
                AdEvent2.AdEventType.FIRST_QUARTILE -> it.firstQuartile()
                AdEvent2.AdEventType.MIDPOINT -> it.midpoint()
                AdEvent2.AdEventType.THIRD_QUARTILE -> it.thirdQuartile()
                AdEvent2.AdEventType.COMPLETED -> {
                    // Released on completion, before canFinish releases every tracker again.
                    it.complete()
                    it.release()
                }
                AdEvent2.AdEventType.CLICKED -> it.click()
                // Only "1" means buffering. A missing value counts as not buffering.
                AdEvent2.AdEventType.AD_BUFFERING -> it.buffering((event.getAdData().get("buffering") ?: "0") == "1")
                AdEvent2.AdEventType.PAUSED -> it.pause()
                AdEvent2.AdEventType.RESUMED -> it.resume()
                AdEvent2.AdEventType.LOADED -> it.loaded()
                AdEvent2.AdEventType.SKIPPED -> it.skip()
                // Ignored when adData lacks a numeric "volume".
                AdEvent2.AdEventType.VOLUME_CHANGE -> event.getAdData()["volume"]?.toFloatOrNull()?.let { v -> it.volumeChange(v) }
                else -> {}
            }
        }
    }

    companion object
}
