/*
 * Holds one ad break: its pods of ads, its start time, and the tracking events for the break and
 * its media files. Setting startTime parses it into startTimeMillis. calculateDurations then
 * refreshes each pod, numbers the ads across all pods starting at 1, and fills adList and
 * podDuration, so ads and pod totals are current only after that call. Tracker lookups answer from
 * mediaFiles and trackingEvents alone and never consult the pods.
 */
package ad.vast

import ad.tracking.AdTrackingSource
import ads.core.Ad2
import ads.core.AdPodInfoImpl
import ads.util.DurationParser
import java.util.EnumMap
import java.util.LinkedList

class AdBreak : AdTrackingSource {
    /**
     * Keyed by media file URL. Any entry makes hasTrackers true, but getTrackers reads only
     * entries that are CustomTrackingParams.
     */
    var mediaFiles: MutableMap<String?, AdUrlParams>? = null
    internal var trackingEvents: MutableMap<TrackingEventType, MutableList<TrackingEvent>>? =
        null
    private var contentUrl: String? = null
    private var breakId: String? = null
    var startTimeMillis: Long = 0
        private set
    var startTime: String? = null
        /**
         * also updates startTimeMillis from the given start time
         */
        set(start) {
            field = start
            startTimeMillis = parseStartTime(start)
        }
    private var sourceId: String? = null
    /**
     * Sum of the pods' podSize values, rebuilt by calculateDurations.
     */
    var podDuration: Int = 0
        private set
    var podIndex: Int = 0
    /**
     * Rebuilt by calculateDurations from the pods in order, and empty until then.
     */
    var adList: MutableList<Ad2> = ArrayList()
        private set
    val ads: MutableList<Ad2> get() = adList
    var pods: MutableList<AdPod> = ArrayList()
        private set
    var hasUnplayedAds: Boolean = true
    var playbackIndex: Int = -1

    val trackingEventMap: MutableMap<TrackingEventType, MutableList<TrackingEvent>>?
        get() = this.trackingEvents

    fun setTrackingEvents(trackingEvents: MutableMap<TrackingEventType, MutableList<TrackingEvent>>?) {
        this.trackingEvents = trackingEvents
    }

    override fun hasTrackers(mediaFileUrl: String): Boolean {
        val file = mediaFiles?.get(mediaFileUrl)
        return file != null
    }

    override fun getTrackers(mediaFileUrl: String): Map<TrackingEventType, List<TrackingEvent>>? {
        val eventMap: MutableMap<TrackingEventType, MutableList<TrackingEvent>> =
            EnumMap<TrackingEventType, MutableList<TrackingEvent>>(TrackingEventType::class.java)
        val trackingParams = mediaFiles?.get(mediaFileUrl) as? CustomTrackingParams
        val vidEvents: Map<TrackingEventType, List<TrackingEvent>>? =
            if (trackingParams != null) trackingParams.events else null

        if (vidEvents != null) {
            for (entry in vidEvents.entries) {
                val eventType: TrackingEventType = entry.key

                var list = eventMap[eventType]
                if (list == null) {
                    list = LinkedList<TrackingEvent>()
                    eventMap[eventType] = list
                }

                list.addAll(entry.value)
            }
        }

        return eventMap
    }

    override fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>>? {
        return this.trackingEvents
    }

    override fun getTrackingEvents(): List<VerificationTrackingEvent>? {
        // Returns only the ERROR entries that are VerificationTrackingEvent. It returns null when
        // there is no map or no ERROR key, and an empty list when ERROR holds no such events.
        val vastTrackers = this.trackingEvents
        if (vastTrackers != null) {
            val errorTrackers: List<TrackingEvent>? = vastTrackers[TrackingEventType.ERROR]
            if (errorTrackers != null) {
                return errorTrackers.filterIsInstance<VerificationTrackingEvent>().toMutableList()
            }
        }
        return null
    }

    override fun getVerificationResources(): List<AdEventSet>? {
        return null
    }

    /**
     * Pods are searched in list order and the first non-null result wins, so a pod whose search
     * returns null, such as one that is not required, is passed over.
     */
    val firstCreative: AdPart?
        get() {
            for (pod in pods) {
                val more: AdPart? = pod.findFirstCreative()
                if (more != null) {
                    return more
                }
            }

            return null
        }

    /**
     * "start" maps to 0 and "end" to -1; a value that can't be parsed leaves the time unset
     */
    fun parseStartTime(startTimeStr: String?): Long {
        // Long.MIN_VALUE + 1 marks an unset time. It remains only when the parser throws, because
        // the exception is caught below.
        var start: Long = -9223372036854775807L
        try {
            if ("start" == startTimeStr) {
                start = 0
            } else if ("end" == startTimeStr) {
                start = -1
            } else {
                // The parser's result divided by 1000 with integer division, so for instance 90500
                // becomes 90.
                start = DurationParser.parseTime(startTimeStr) / 1000
            }
        } catch (e: Exception) {
        }
        return start
    }

    /**
     * collects the ads of all pods, numbering them across the pods, and
     * stores the summed pod sizes in every ad's pod info
     */
    fun calculateDurations() {
        // Cleared first so that a repeated call rebuilds the list and the sum rather than adding
        // to them.
        adList.clear()
        podDuration = 0
        // Ad numbering starts at 1 and advances by however many ads each pod's wrapper numbered.
        // With wrappers numbering 2 and then 3 ads, the pods start at 1 and 3, and index ends at
        // 6; a pod without a wrapper adds 0.
        var index = 1
        for (pod in pods) {
            // refresh must run before podSize and adList are read, since it loads both from the
            // pod's wrapper.
            pod.refresh()
            index += pod.getOffset(podIndex, startTimeMillis, index)
            podDuration += pod.podSize
            adList.addAll(pod.adList)
        }

        // Every ad gets the total of all pods, not its own pod's size: pods of 2 and 3 ads give
        // totalAds 5 to all five. The cast requires each ad's pod info to be an AdPodInfoImpl.
        for (ad in adList) {
            val adPodInfo = ad.getAdPodInfo() as AdPodInfoImpl
            adPodInfo.totalAds = podDuration
        }
    }

    override fun toString(): String {
        return "AdBreak(breakId=$breakId, startTime=$startTime, podIndex=$podIndex, hasUnplayedAds=$hasUnplayedAds)"
    }

    fun setBreakId(breakId: String?) {
        this.breakId = breakId
    }

    fun setSourceId(sourceId: String?) {
        this.sourceId = sourceId
    }

    fun setContentUrl(contentUrl: String?) {
        this.contentUrl = contentUrl
    }

    companion object
}
