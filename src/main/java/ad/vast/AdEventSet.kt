/*
 * Holds one vendor's tracking events keyed by type, plus creative type and ad system.
 */
package ad.vast

import java.io.Serializable

class AdEventSet: Serializable {
    var vendor: String? = null
    var events: Map<TrackingEventType, List<TrackingEvent>>? = null
    var creativeType: String? = null
    var adSystem: String? = null

    companion object
}
