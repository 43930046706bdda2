package ads.core

import app.auth.AuthToken

/**
 * One playable ad of a break, as the player, trackers and renderers see it. The VAST node
 * [ad.vast.LinearAd] is the implementation.
 */
interface Ad2 {
    fun getAdId(): String?
    fun getAdPodInfo(): AdProgressInfo?
    fun getAdvertiserName(): String
    fun getCompanionAds(): List<CreativeInfo>
    fun getContentType(): String?
    fun getCreativeId(): String?
    fun getDuration(): Long
    fun getSkipTimeOffset(): Long
    fun getTraffickingParameters(): String?
    fun getVastMediaHeight(): Int
    fun getVastMediaWidth(): Int
    fun isSkippable(): Boolean
    fun getMediaFormat(): AuthToken?
    fun getSequence2(): Int
    fun getMediaFileAttribute(url: String?, propName: String?): String?
}
