/*
 * Models one node of a VAST ad tree, linked upward through parent. Each node holds its creatives,
 * error and impression trackers, companions and a map of media-file parameters. Most lookups start
 * at this node and then fall back to the parent or append its results, so this node's entries come
 * first. getAllTrackers builds the full event map by merging its own errors, the wrapper's errors,
 * impressions, the linear creatives' trackers and finally the parent's whole map. The lazy
 * creative views are fixed on first read, so creatives and parent must be set before any of them
 * is used.
 */
package ad.vast

import ads.core.AdContainer

import ad.tracking.AdTrackingSource
import ads.core.CreativeInfo
import app.vast.ErrorListener
import app.vast.ParseException
import java.util.EnumMap
import java.util.LinkedList

open class VastAdNode(val id: String?, open val sequence: Int = 0) :
    AdTrackingSource, ErrorListener {
    /**
     * The error kept by onError; its fatal flag decides isTracked.
     */
    private var tracker: ParseException? = null
    private var companions: List<AdEventSet>? = null
    var parent: VastAdNode? = null
    var wrapper: AdContainer? = null
    var errors: MutableList<VerificationTrackingEvent>? = null
    var impressions: MutableList<TrackingEvent>? = null
    var creatives: List<BaseVastAd?>? = null
    private var mediaFileMap: Map<String?, AdUrlParams>? = null

    /**
     * Fixed at first read. creatives must be non-null then, because a null result fails the cast
     * to List.
     */
    val linearCreatives: List<VastMediaAd> by lazy {
        creatives?.filterIsInstance<VastMediaAd>() as List<VastMediaAd>
    }

    /**
     * The first creative that is a VastMediaAd with isPrimary true; null when there is none or
     * when creatives is null.
     */
    val primaryLinear: VastMediaAd? by lazy {
        creatives?.firstOrNull { it is VastMediaAd && it.isPrimary() } as? VastMediaAd
    }

    /**
     * companion ads of this node followed by those of the parent node
     */
    val allCompanions: List<CreativeInfo> by lazy {
        // This node's companions come from the creatives of every VastAdGroup. The parent's lazy
        // list, which already holds its own ancestors' companions, is appended after them, so the
        // nearest node's companions come first.
        val companionAds: List<CreativeInfo> = creatives
            ?.filterIsInstance<VastAdGroup>()
            ?.flatMap { it.creatives ?: ArrayList() }
            ?.map { it as CreativeInfo }
            ?: ArrayList()
        parent?.allCompanions?.let { (companionAds as MutableList<CreativeInfo>).addAll(it) }
        companionAds
    }

    val isTracked: Boolean
        get() = this.tracker != null && this.tracker!!.fatal

    fun setCompanions(companions: List<AdEventSet>?) {
        this.companions = companions
    }

    fun setMediaFileMap(mediaFileMap: Map<String?, AdUrlParams>?) {
        this.mediaFileMap = mediaFileMap
    }

    override fun onError(error: ParseException) {
        // Keeps the first fatal error. A non-fatal error stays only until another error arrives,
        // while a fatal one is never replaced; for example, non-fatal A, then fatal B, then C
        // leaves B.
        if (tracker == null || !tracker!!.fatal) tracker = error
    }

    override fun hasTrackers(mediaFileUrl: String): Boolean {
        val file = mediaFileMap?.get(mediaFileUrl)
        if (file != null) return true

        // Walks up the parent chain, so a media file known to any ancestor counts.
        return if (parent != null) parent!!.hasTrackers(mediaFileUrl) else false
    }

    override fun getTrackers(mediaFileUrl: String): Map<TrackingEventType, List<TrackingEvent>>? {
        // Never returns null. This node's events from a CustomTrackingParams entry come first; the
        // parent's result, which itself contains every ancestor's events, is then appended per
        // type, and duplicates across levels are kept.
        val eventMap: MutableMap<TrackingEventType, MutableList<TrackingEvent>> =
            EnumMap<TrackingEventType, MutableList<TrackingEvent>>(TrackingEventType::class.java)
        val trackingParams = mediaFileMap?.get(mediaFileUrl) as? CustomTrackingParams
        val vidEvents: Map<TrackingEventType, List<TrackingEvent>>? =
            if (trackingParams != null) trackingParams.events else null
        if (vidEvents != null) {
            for (entry in vidEvents.entries) {
                val eventType: TrackingEventType = entry.key

                var list: MutableList<TrackingEvent>? = eventMap[eventType]
                if (list == null) {
                    list = LinkedList<TrackingEvent>()
                    eventMap[eventType] = list
                }
                list.addAll(entry.value)

            }
        }
        if (parent != null) {
            val parentTrackers: Map<TrackingEventType, List<TrackingEvent>>? =
                parent!!.getTrackers(mediaFileUrl)
            if (parentTrackers != null) {
                for (entry in parentTrackers.entries) {
                    val eventType: TrackingEventType = entry.key

                    var list: MutableList<TrackingEvent>? = eventMap[eventType]
                    if (list == null) {
                        list = LinkedList<TrackingEvent>()
                        eventMap[eventType] = list
                    }

                    list.addAll(entry.value)
                }
            }
        }
        return eventMap
    }

    override fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>>? {
        val eventMap: MutableMap<TrackingEventType, MutableList<TrackingEvent>> =
            EnumMap<TrackingEventType, MutableList<TrackingEvent>>(TrackingEventType::class.java)

        // The ERROR and IMPRESSION entries are always present, even when their lists are empty.
        val errorEventType: TrackingEventType = TrackingEventType.ERROR
        val errorList: MutableList<TrackingEvent> = LinkedList<TrackingEvent>()
        if (this.errors != null) {
            errorList.addAll(this.errors!!)
        }
        if (wrapper != null && wrapper?.collectErrors() != null) {
            errorList.addAll(wrapper!!.collectErrors()!!)
        }
        // Only the parent's own errors are added here. The grandparent's errors, and the parent's
        // wrapper errors, arrive later through the parent's full map.
        if (parent != null && parent!!.errors != null) {
            errorList.addAll(parent!!.errors!!)
        }

        eventMap.put(errorEventType, errorList)

        val impressionEventType: TrackingEventType = TrackingEventType.IMPRESSION
        val impressionList: MutableList<TrackingEvent> = LinkedList<TrackingEvent>()
        if (this.impressions != null) {
            impressionList.addAll(this.impressions!!)
        }
        if (parent != null && parent!!.impressions != null) {
            impressionList.addAll(parent!!.impressions!!)
        }

        eventMap.put(impressionEventType, impressionList)

        if (this.creatives != null) {
            // Each linear creative's trackers are appended per type after the node-level entries.
            for (linearCreative in this.linearCreatives) {
                val map: Map<TrackingEventType, List<TrackingEvent>>? =
                    linearCreative.getAllTrackers()
                if (map != null) {
                    for (entry in map.entries) {
                        val eventType: TrackingEventType = entry.key

                        var list: MutableList<TrackingEvent>? = eventMap[eventType]
                        if (list == null) {
                            list = LinkedList<TrackingEvent>()
                            eventMap[eventType] = list
                        }
                        list.addAll(entry.value)
                    }
                }
            }
        }
        // The parent's full map is merged last, after this node's entries, less the parent's own
        // errors and impressions already added above.
        if (parent != null) {
            val map: Map<TrackingEventType, List<TrackingEvent>>? =
                parent!!.getAllTrackers()
            if (map != null) {
                for (entry in map.entries) {
                    val eventType: TrackingEventType = entry.key

                    var list: MutableList<TrackingEvent>? = eventMap[eventType]
                    if (list == null) {
                        list = LinkedList<TrackingEvent>()
                        eventMap[eventType] = list
                    }

                    // minus drops every parent event equal to one already in this type's list, so
                    // nothing already listed, whether from this node or an earlier parent entry,
                    // is added twice. Repeats within the parent's list that are not yet present
                    // are all kept.
                    list.addAll(entry.value - list)
                }
            }
        }
        return eventMap
    }

    override fun getTrackingEvents(): List<VerificationTrackingEvent>? {
        // Gathers the same error sources as the first part of getAllTrackers' ERROR entry, but
        // only one level up with no grandparents. Returns an empty list rather than null.
        val errorList: MutableList<VerificationTrackingEvent> =
            LinkedList<VerificationTrackingEvent>()
        if (this.errors != null) {
            errorList.addAll(this.errors!!)
        }

        if (wrapper != null && wrapper?.collectErrors() != null) {
            errorList.addAll(wrapper!!.collectErrors()!!)
        }

        if (parent != null && parent!!.errors != null) {
            errorList.addAll(parent!!.errors!!)
        }

        return errorList
    }


    override fun getVerificationResources(): List<AdEventSet>? {
        // This node's companions come first, then the parent's own; companions of nodes above the
        // parent are not included.
        val resources: MutableList<AdEventSet> = LinkedList<AdEventSet>()
        if (this.companions != null) {
            resources.addAll(this.companions!!)
        }
        if (parent != null && parent!!.companions != null) {
            resources.addAll(parent!!.companions!!)
        }

        return resources
    }

    fun findMediaFile(url: String?): AdUrlParams? {
        // Searches nearest node first, so the first node up the chain whose map has the URL
        // answers.
        if (mediaFileMap != null) {
            val `file`: AdUrlParams? = mediaFileMap!![url]
            if (`file` != null) return `file`
        }

        return if (parent != null) parent!!.findMediaFile(url) else null
    }

    fun getMediaFileAttribute(url: String?, propName: String?): String? {
        val `file`: AdUrlParams? = this.findMediaFile(url)
        // Null when no node in the chain has the URL or when its entry lacks the named header.
        return `file`?.headers?.get(propName)
    }


    companion object
}
