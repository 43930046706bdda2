package ad.tracking

import ad.vast.AdEventSet
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ad.vast.VerificationTrackingEvent

/**
 * DefaultEventTracker treats a null result from getTrackers or getTrackingEvents as no trackers.
 */
interface AdTrackingSource {

    fun getVerificationResources(): List<AdEventSet>?

    /**
     * Verification trackers fired on errors, filtered by each tracker's vendor list.
     */
    fun getTrackingEvents(): List<VerificationTrackingEvent>?

    /**
     * Checks if any trackers defined for the specified prefix
     *
     * @param type tracker prefix.
     * @return `true` if ad has any trackers, `false` if no trackers
     */
    fun hasTrackers(type: String): Boolean

    /**
     * Gets tracking events for specified prefix
     *
     * @param type tracker prefix
     * @return map of TrackingEventType to list of TrackingEvent objects
     */
    fun getTrackers(type: String): Map<TrackingEventType, List<TrackingEvent>>?

    /**
     * Gets all tracking events for this ad.
     *
     * @return map of TrackingEventType to list of TrackingEvent objects
     */
    fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>>?

}
