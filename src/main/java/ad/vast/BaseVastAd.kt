/*
 * A tracking source whose only trackers are its own events map. getAllTrackers copies that map,
 * and the other tracking queries always answer false or null. Subclasses extend getAllTrackers.
 */
package ad.vast

import java.util.EnumMap
import ad.tracking.AdTrackingSource

open class BaseVastAd(val adId: String?) : AdTrackingSource {

    var events: Map<TrackingEventType, List<TrackingEvent>>? = null
    var adTitle: String? = null

    override fun hasTrackers(parameterName: String): Boolean {
        return false
    }

    override fun getTrackers(parameterName: String): Map<TrackingEventType, List<TrackingEvent>>? {
        return null
    }

    override fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>> {
        // A new EnumMap on each call, so callers may change the result without touching events; it
        // is empty while events is null.
        val trackers = EnumMap<TrackingEventType, List<TrackingEvent>>(TrackingEventType::class.java)
        events?.let { trackers.putAll(it) }
        return trackers
    }

    override fun getVerificationResources(): List<AdEventSet>? {
        return null
    }

    override fun getTrackingEvents(): List<VerificationTrackingEvent>? {
        return null
    }

    companion object

}
