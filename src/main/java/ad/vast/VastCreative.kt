/*
 * A creative with a size, a resource value and its own trackers. getResourceValue chooses the
 * static URI or the HTML content by resourceType. getAllTrackers merges the event map and the URL
 * tracking list into a new EnumMap. The other tracking queries always answer false or null.
 */
package ad.vast

import ads.core.CreativeInfo
import java.util.EnumMap
import ad.tracking.AdTrackingSource

class VastCreative : CreativeInfo, AdTrackingSource {
    var adId: String? = null
    private var creativeIdValue: String? = null
    override var width = 0
    override var height = 0

    var staticResource: StaticResource? = null
    var htmlResource: HtmlResource? = null
    var resourceType = "NoResouceFound"
    /**
     * resourceType must match the filled resource: "StaticResource" with a null staticResource
     * throws NullPointerException, and any unrecognized type returns the NoResouceFound string.
     */
    override fun getResourceValue(): String? {
        return when (resourceType) {
            "StaticResource" -> staticResource!!.uri
            "HTMLResource" -> htmlResource!!.content
            else -> "NoResouceFound"
        }
    }

    override var creativeId: String
        get() {
            // An unset id reads as the empty string rather than null.
            return creativeIdValue ?: ""
        }
        set(id) {
            creativeIdValue = id
        }

    var events: Map<TrackingEventType, List<TrackingEvent>>? = null
    var urlTrackingEvents: List<UrlTrackingEvent>? = null
    override fun hasTrackers(parameterName: String): Boolean {
        return false
    }

    override fun getTrackers(parameterName: String): Map<TrackingEventType, List<TrackingEvent>>? {
        return null
    }

    override fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>> {
        val trackers = EnumMap<TrackingEventType, List<TrackingEvent>>(TrackingEventType::class.java)
        events?.let {
            trackers.putAll(it)
        }

        // The whole list goes under one key and replaces any events entry for it, e.g. [START a,
        // COMPLETE b] is stored entirely under START.
        urlTrackingEvents?.let { list ->
            if (list.isNotEmpty()) {
                // The key is the type of the first url tracking event.
                trackers[list[0].type] = list.toList()
            }
        }

        return trackers
    }

    override fun getVerificationResources(): List<AdEventSet>? {
        return null
    }

    override fun getTrackingEvents(): List<VerificationTrackingEvent>? {
        return null
    }

    class StaticResource {
        var uri: String? = null
        var apiFramework: String? = null
    }

    class HtmlResource {
        var content: String? = null
    }

    companion object
}
