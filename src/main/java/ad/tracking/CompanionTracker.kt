/*
 * Sends tracking pixels for companion creative events. onResult maps the result's ad event to a
 * TrackingEventType, fires the creative's own trackers for that type through the pixel sender,
 * then the companion trackers through the tracker sender, filling creative macros into each URL.
 */
package ad.tracking

import android.util.Log
import ad.vast.VastCreative as CompanionAdData
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ad.vast.VastAdPair
import ads.core.Ad2
import ads.core.CreativeInfo
import ads.util.AdMacroResolver
import json4.EventSender
import ui.control.ResultListener
import java.util.EnumMap
import java.util.LinkedList

/**
 * Fires the companion creative's own trackers and the ad's companion trackers for companion events.
 */
class CompanionTracker(
    private val provider: Ad2,
    private val companionAdData: CreativeInfo,
    trackersSupplier: () -> Map<TrackingEventType, List<TrackingEvent>>?,
    private val pixelSender: EventSender,
    private val macroResolver: AdMacroResolver
) : TrackerBase(), ResultListener {

    /**
     * The constructor throws a ClassCastException unless companionAdData is a VastCreative.
     */
    private val eventTrackers: Map<TrackingEventType, List<TrackingEvent>>? = (companionAdData as CompanionAdData).events
    // when the ad carries mxAdTrackers its companion trackers are used, otherwise they are copied from the supplier
    private val companionTrackers = if (provider is AdTrackingSource && provider.hasTrackers("mxAdTrackers")) {
        provider.getTrackers("mxCompanionTrackers")
    } else {
        // The supplier's trackers are copied into new TrackingEvent objects, so marking them
        // triggered leaves the supplier's instances untouched.
        EnumMap<TrackingEventType, MutableList<TrackingEvent>>(TrackingEventType::class.java).apply {
            trackersSupplier()?.forEach { (k, v) ->
                getOrPut(k) { LinkedList() }.addAll(v.map { t -> TrackingEvent(t.name, t.urls, t.options) })
            }
        }
    }

    private fun resolveUrl(url: String?): String? = macroResolver.buildCreativeUrl(provider, companionAdData, url)

    // on companion event listener
    override fun onResult(result: VastAdPair) {
        // Event types that fromValue does not map are ignored, and nothing is sent.
        TrackingEventType.fromValue(result.adEvent.getType())?.let { type ->
            eventTrackers?.get(type)?.forEach { tracker ->
                if (tracker.canTrigger()) {
                    // The tracker is marked before sending, so a send that throws still counts as
                    // triggered and is only logged.
                    tracker.markTriggered()
                    try {
                        pixelSender.send(tracker.urls, { resolveUrl(it) }, { LinkedHashMap() })
                    } catch (e: Exception) {
                        Log.e("CompanionTracker", "e ", e)
                    }
                }
            }
            companionTrackers?.get(type)?.forEach {tracker->
                if(tracker.canTrigger()) {
                    tracker.markTriggered()
                    try {
                        // When the tracker sender has no sender, the safe call skips these
                        // trackers without an error.
                        pixelSender.trackerSender().sender?.sendEvent(tracker) { resolveUrl(it) }
                    } catch (e: Exception) {
                        Log.e("CompanionTracker", "e ", e)
                    }
                }
            }
        }
    }

    companion object
}
