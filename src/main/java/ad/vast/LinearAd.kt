/*
 * Represents one linear ad. It reads creatives, companions and media-file headers through the
 * VastAdNode it extends, and keeps the media the player selected along with its pod position.
 * setSelectedMedia fills in the URL, size and content type that the getters report, and
 * createAdPodInfo supplies the pod info that getAdPodInfo returns. Duration, creative ID and media
 * files come from the primary linear creative, so they depend on creatives being set before the
 * first lookup fills the lazy primaryLinear.
 */
package ad.vast

import ads.core.Ad2
import ads.core.AdProgressInfo
import ads.core.CreativeInfo
import ads.core.AdPodInfoImpl
import ads.util.DurationParser
import app.auth.AuthToken

class LinearAd(adId: String?) : VastAdNode(adId), Ad2, AdPlaybackHost {
    private var adTitle: String? = null
    private var adPodInfo: AdProgressInfo? = null
    private var mediaUrl: AuthToken? = null
    private var mediaHeight: Int? = null
    private var mediaWidth: Int? = null
    private var contentType: String? = null
    private var description: String = ""
    private var skipOffset: String = ""
    private var advertiserName: String = ""

    fun hasInteractiveElements(): Boolean {
        // True only when a primary linear creative exists and lists at least one media file.
        val lc: VastMediaAd? = this.primaryLinear
        val mediaSize: Int? = lc?.mediaFiles?.size
        return mediaSize != null && mediaSize > 0
    }

    fun setSkipOffset(skipOffset: String) {
        this.skipOffset = skipOffset
    }

    fun setAdTitle(title: String?) {
        this.adTitle = title
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun setAdvertiserName(advertiserName: String) {
        this.advertiserName = advertiserName
    }

    fun createAdPodInfo(startIndex: Int, timeOffset: Long, duration: Int): Int {
        // Each call creates a fresh pod info that replaces any earlier one, so the last call wins.
        val podInfo = AdPodInfoImpl()
        podInfo.podIndex = startIndex
        podInfo.timeOffset = timeOffset
        podInfo.adPosition = duration
        adPodInfo = podInfo

        // Always 1, because this ad numbers only itself; a caller adding the result to a running
        // index moves on by one.
        return 1
    }

    override fun getMediaUri(): AuthToken? {
        return mediaUrl
    }

    override fun getSequence2(): Int {
        return sequence
    }

    override fun getAdId(): String? {
        return id
    }

    override fun getAdPodInfo(): AdProgressInfo? {
        return adPodInfo
    }

    override fun getAdvertiserName(): String {
        return advertiserName
    }

    override fun getCompanionAds(): List<CreativeInfo> {
        return allCompanions
    }

    override fun getContentType(): String? {
        return contentType
    }

    override fun getCreativeId(): String? {
        val primaryLinear = primaryLinear
        return primaryLinear?.adId
    }

    override fun getDuration(): Long {
        // -1 stands for the case where there is no primary linear creative.
        return if (primaryLinear != null) primaryLinear!!.duration else -1
    }

    override fun getSkipTimeOffset(): Long {
        // The header comes from the media-file entry keyed "mxParameters" on this node, or on the
        // nearest parent that has one.
        val skipOffset = getMediaFileAttribute("mxParameters", "SkipOffSet")
        var off: Long? = null
        if (skipOffset != null) {
            // A header that fails to parse counts as absent rather than throwing.
            off = runCatching { DurationParser.parseOffset(skipOffset) }.getOrNull()
        }
        // A positive header value wins, so a header of 0 falls through. Otherwise the primary
        // linear's skipOffset is used, or -1 when there is no primary linear.
        return if (off != null && off > 0) {
            off
        } else if (primaryLinear != null) primaryLinear!!.skipOffset else -1

    }

    override fun getTraffickingParameters(): String? {
        val values: List<VastMediaAd> = linearCreatives
        // Reads the first linear creative, so the list must not be empty; get(0) on an empty list
        // throws.
        val ad = values?.get(0)
        return ad?.clickThrough
    }

    override fun getVastMediaHeight(): Int {
        // Returns 0 when setSelectedMedia gave no height.
        return if (mediaHeight != null) mediaHeight!! else 0
    }

    override fun getVastMediaWidth(): Int {
        return if (mediaWidth != null) mediaWidth!! else 0
    }

    override fun setSelectedMedia(
        mediaUrl: AuthToken?,
        width: Int?,
        height: Int?,
        contentType: String?
    ) {
        this.mediaUrl = mediaUrl
        mediaWidth = width
        mediaHeight = height

        this.contentType = contentType
    }

    override fun isSkippable(): Boolean {
        // Skippable only when the resolved offset is above zero, so both the -1 fallback and a
        // zero offset mean not skippable.
        return getSkipTimeOffset() > 0
    }


    override fun getMediaFiles(): List<MediaFile>? {
        // Requires a primary linear creative; without one, the !! throws.
        return primaryLinear!!.mediaFiles
    }

    /**
     * Returns the same value as getMediaUri.
     */
    override fun getSelectedMedia(): AuthToken? {
        return mediaUrl
    }

    companion object
}
