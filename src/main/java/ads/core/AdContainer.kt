package ads.core

import ad.tracking.AdTrackingSource
import ad.vast.AdEventSet
import ad.vast.AdPart
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ad.vast.LinearAd
import ad.vast.VastAdNode
import ad.vast.VastLinearAd
import ad.vast.VerificationTrackingEvent
import android.view.ViewGroup
import app.auth.AdPlayer
import app.vast.ErrorListener
import app.vast.ParseException

/**
 * Where ads of a request live. For the player it holds the view group and the ad player that
 * show the ads, with their companion slots and friendly obstructions. For the VAST parser it is
 * the parsed document: its version, its ads (inline ads and wrappers) and its top-level error
 * pixels. A wrapper ad attaches the document it resolved to, so the ads of nested wrappers are
 * reached through [collectAds].
 */
open class AdContainer : ErrorListener {
    // Player side
    var player: AdPlayer? = null
    var viewGroup: ViewGroup? = null
    @JvmField
    val companionSlots: MutableList<AdContainer2> = ArrayList()
    val obstructions: MutableList<ObstructionInfo> = ArrayList()

    val adPlayer: AdPlayer? get() = player
    val container: ViewGroup? get() = viewGroup

    fun setContainer(viewGroup: ViewGroup?) {
        this.viewGroup = viewGroup
    }

    fun getCompanionSlots(): List<AdContainer2> = companionSlots

    // VAST document side
    var version: String? = null
    var ads: List<VastAdNode> = emptyList()
    var errors: MutableList<VerificationTrackingEvent>? = null
    var podIndex: Int = 0
        private set
    var isActive: Boolean = true
        private set
    var isPlayable: Boolean = true
        private set
    var autoPlay: Boolean = true
        private set
    var skippable: Boolean = true
        private set
    var chainable: Boolean = true
        private set
    private var parentWrapper: AdContainer? = null

    /** The first fatal parse error of the document, if any. */
    var parseError: ParseException? = null
        private set

    override fun onError(error: ParseException) {
        if (parseError == null || !parseError!!.fatal) parseError = error
    }

    // The document's trackers are its top-level error pixels (and those of its wrappers).
    override fun getTrackingEvents(): List<VerificationTrackingEvent>? = collectErrors()

    override fun getVerificationResources(): List<AdEventSet>? = null

    override fun hasTrackers(type: String): Boolean = false

    override fun getTrackers(type: String): Map<TrackingEventType, List<TrackingEvent>>? = null

    override fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>>? =
        collectErrors()?.let { mapOf(TrackingEventType.ERROR to it) }

    fun getChildren(): List<VastAdNode>? = ads

    /** The wrapper document this one was reached through; its errors are reported too. */
    fun linkWrapper(wrapper: AdContainer?) {
        if (wrapper !== this) parentWrapper = wrapper
    }

    /** This document's error pixels followed by those of the wrappers above it; null if none. */
    fun collectErrors(): List<VerificationTrackingEvent>? {
        val own = errors
        val parent = parentWrapper?.collectErrors()
        if (own == null && parent == null) return null
        return ArrayList<VerificationTrackingEvent>().apply {
            own?.let { addAll(it) }
            parent?.let { addAll(it) }
        }
    }

    /** Every playable ad in document order, wrappers replaced by the ads they resolved to. */
    fun collectAds(): List<Ad2> {
        val result = ArrayList<Ad2>()
        for (node in ads) {
            when (node) {
                is VastLinearAd -> result.addAll(node.getAdUnits())
                is Ad2 -> result.add(node)
            }
        }
        return result
    }

    fun countAds(): Int = collectAds().size

    /**
     * Numbers the ads of this document within break [breakIndex] from [position] on and returns
     * how many were numbered.
     */
    fun assignPodInfo(breakIndex: Int, startTime: Long, position: Int): Int {
        podIndex = breakIndex
        var count = 0
        for (node in ads) {
            count += when (node) {
                is LinearAd -> node.createAdPodInfo(breakIndex, startTime, position + count)
                is VastLinearAd -> node.resolveOffset(breakIndex, startTime, position + count)
                else -> 0
            }
        }
        return count
    }

    fun calculateOffset(breakIndex: Int, startTime: Long, position: Int): Int =
        assignPodInfo(breakIndex, startTime, position)

    /** The first wrapper of this document (or below it) whose ads still have to be fetched. */
    fun findFirstCreative(): AdPart? {
        for (node in ads) {
            if (node is AdPart) node.findFirstCreative()?.let { return it }
        }
        return null
    }

    fun findFirstPart(): AdPart? = findFirstCreative()

    fun deactivate() {
        isActive = false
    }

    fun markUnplayable() {
        isPlayable = false
    }

    fun disableAutoPlay() {
        autoPlay = false
    }

    fun disableSkip() {
        skippable = false
    }

    fun disableChaining() {
        chainable = false
    }
}
