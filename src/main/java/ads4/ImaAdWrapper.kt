/*
 * Presents an ad object that is either an IMA SDK Ad or an Ad2 through the Ad2 and
 * AdTrackingSource interfaces. Every tracking and verification query is forwarded to the optional
 * VAST linear metadata and yields null or false when there is none. Each ad getter checks the
 * runtime type of the ad, IMA first and then Ad2, and returns a fixed default for any other
 * object. Pod info, advertiser name, content type and trafficking parameters are computed on first
 * request by private inner initializers held in LazyValue instances and cached from then on.
 */
package ads4

import ad.tracking.AdTrackingSource
import ad.vast.AdEventSet
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ad.vast.VastLinearAd
import ad.vast.VerificationTrackingEvent
import ads.core.Ad2
import ads.core.AdPodInfoImpl
import ads.core.AdProgressInfo
import ads.core.CreativeInfo
import app.auth.AuthToken

/**
 * Wraps either an IMA ad or an [Ad2] together with its optional VAST tracking metadata.
 */
class ImaAdWrapper(
    private val ad: Any,
    private val metadata: VastLinearAd?,
    private val podInfo: AdProgressInfo?,
) : Ad2, AdTrackingSource {
    /**
     * Each holder keeps the result of its first successful computation, which stays valid because
     * the wrapped ad never changes after construction.
     */
    private val adPodInfoLazy: LazyValue<AdProgressInfo> = LazyValue(AdPodInfoLazy())
    private val advertiserNameLazy: LazyValue<String> = LazyValue(AdvertiserNameLazy())
    private val contentTypeLazy: LazyValue<String> = LazyValue(ContentTypeLazy())
    private val traffickingParamsLazy: LazyValue<String> = LazyValue(TraffickingParamsLazy())

    /**
     * Tracking data comes only from the VAST metadata and never from the wrapped ad, so a wrapper
     * built without metadata reports no trackers.
     */
    override fun getVerificationResources(): List<AdEventSet>? = this.metadata?.getVerificationResources()

    override fun getTrackingEvents(): List<VerificationTrackingEvent>? = this.metadata?.getTrackingEvents()

    /**
     * Missing metadata counts as having no trackers for any event name.
     */
    override fun hasTrackers(event: String): Boolean {
        return this.metadata?.hasTrackers(event) ?: false
    }

    override fun getTrackers(event: String): Map<TrackingEventType, List<TrackingEvent>>? {
        return this.metadata?.getTrackers(event)
    }

    override fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>>? = this.metadata?.getAllTrackers()

    /**
     * An object that is neither an IMA ad nor an Ad2 yields null here, and the same holds for the
     * creative id.
     */
    override fun getAdId(): String? {
        return if (this.ad is com.google.ads.interactivemedia.v3.api.Ad) {
            this.ad.adId
        } else if (this.ad is Ad2) {
            this.ad.getAdId()
        } else {
            null
        }
    }

    override fun getAdPodInfo(): AdProgressInfo = this.resolveAdPodInfo()

    override fun getAdvertiserName(): String {
        return this.resolveAdvertiserName()
    }

    override fun getAuthToken(): AuthToken? = null

    override fun getCompanionAds(): List<CreativeInfo>? = null

    override fun getContentType(): String {
        return this.resolveContentType()
    }

    override fun getCreativeId(): String? {
        return if (this.ad is com.google.ads.interactivemedia.v3.api.Ad) {
            this.ad.creativeId
        } else if (this.ad is Ad2) {
            this.ad.getCreativeId()
        } else {
            null
        }
    }

    /**
     * toLong truncates the IMA value, so a duration of 15.9 becomes 15. Any other object reports
     * 1.
     */
    override fun getDuration(): Long {
        return if (this.ad is com.google.ads.interactivemedia.v3.api.Ad) {
            this.ad.duration.toLong()
        } else if (this.ad is Ad2) {
            this.ad.getDuration()
        } else {
            1L
        }
    }

    /**
     * The IMA offset is truncated in the same way. Any other object reports -1.
     */
    override fun getSkipTimeOffset(): Long {
        return if (this.ad is com.google.ads.interactivemedia.v3.api.Ad) {
            this.ad.skipTimeOffset.toLong()
        } else if (this.ad is Ad2) {
            this.ad.getSkipTimeOffset()
        } else {
            -1L
        }
    }

    override fun getTraffickingParameters(): String {
        return this.resolveTraffickingParameters()
    }

    /**
     * An ad of unknown type reports -1 for both the media height and the media width.
     */
    override fun getVastMediaHeight(): Int {
        return if (this.ad is com.google.ads.interactivemedia.v3.api.Ad) {
            this.ad.vastMediaHeight
        } else if (this.ad is Ad2) {
            this.ad.getVastMediaHeight()
        } else {
            -1
        }
    }

    override fun getVastMediaWidth(): Int {
        return if (this.ad is com.google.ads.interactivemedia.v3.api.Ad) {
            this.ad.vastMediaWidth
        } else if (this.ad is Ad2) {
            this.ad.getVastMediaWidth()
        } else {
            -1
        }
    }

    /**
     * An object that is neither an IMA ad nor an Ad2 is treated as not skippable.
     */
    override fun isSkippable(): Boolean {
        return if (this.ad is com.google.ads.interactivemedia.v3.api.Ad) {
            this.ad.isSkippable
        } else if (this.ad is Ad2) {
            this.ad.isSkippable()
        } else {
            false
        }
    }

    /** The wrapped Ad2's values; an IMA ad has no media token and reports its pod position. */
    override fun getMediaUri(): AuthToken? = (this.ad as? Ad2)?.getMediaUri()

    /**
     * An Ad2 supplies its own sequence. Otherwise the pod position is used, which for an
     * unsupported ad type makes this call throw.
     */
    override fun getSequence2(): Int = (this.ad as? Ad2)?.getSequence2() ?: getAdPodInfo().adPosition

    override fun getMediaFileAttribute(url: String?, propName: String?): String? =
        (this.ad as? Ad2)?.getMediaFileAttribute(url, propName)

    /**
     * If AdPodInfoLazy throws, nothing is cached, so every later call runs it again and throws
     * again.
     */
    private fun resolveAdPodInfo(): AdProgressInfo {
        return this.adPodInfoLazy.value
    }

    private fun resolveAdvertiserName(): String {
        return this.advertiserNameLazy.value
    }

    private fun resolveContentType(): String {
        return this.contentTypeLazy.value
    }

    private fun resolveTraffickingParameters(): String {
        return this.traffickingParamsLazy.value
    }

    /**
     * In the IMA case, a podInfo passed to the constructor takes precedence over the IMA ad's own
     * pod data.
     */
    private inner class AdPodInfoLazy : () -> AdProgressInfo {
        override fun invoke(): AdProgressInfo {
            return if (this@ImaAdWrapper.ad is com.google.ads.interactivemedia.v3.api.Ad) {
                // Copies the IMA pod fields into a new AdPodInfoImpl. timeOffset is truncated to
                // Long, so 30.5 becomes 30.
                this@ImaAdWrapper.podInfo ?: AdPodInfoImpl().apply {
                    this.totalAds = this@ImaAdWrapper.ad.adPodInfo.totalAds
                    this.adPosition = this@ImaAdWrapper.ad.adPodInfo.adPosition
                    this.maxDuration = this@ImaAdWrapper.ad.adPodInfo.maxDuration
                    this.podIndex = this@ImaAdWrapper.ad.adPodInfo.podIndex
                    this.timeOffset = this@ImaAdWrapper.ad.adPodInfo.timeOffset.toLong()
                }
            } else if (this@ImaAdWrapper.ad is Ad2) {
                // For an Ad2 the constructor's podInfo is ignored and the wrapped ad's own pod
                // info is returned.
                this@ImaAdWrapper.ad.adPodInfo
            } else {
                // No source of pod info exists for other types, so getAdPodInfo and getSequence2
                // fail with this exception.
                throw IllegalArgumentException("AdPodInfo not present")
            }
        }
    }

    /**
     * A null advertiser name from either source becomes an empty string, so getAdvertiserName
     * never returns null.
     */
    private inner class AdvertiserNameLazy : () -> String {
        override fun invoke(): String {
            return if (this@ImaAdWrapper.ad is com.google.ads.interactivemedia.v3.api.Ad) {
                this@ImaAdWrapper.ad.advertiserName ?: ""
            } else if (this@ImaAdWrapper.ad is Ad2) {
                this@ImaAdWrapper.ad.getAdvertiserName() ?: ""
            } else {
                ""
            }
        }
    }

    /**
     * Uses the same null-to-empty rule as the advertiser name, and an unknown ad type also gets an
     * empty content type.
     */
    private inner class ContentTypeLazy : () -> String {
        override fun invoke(): String {
            return if (this@ImaAdWrapper.ad is com.google.ads.interactivemedia.v3.api.Ad) {
                this@ImaAdWrapper.ad.contentType ?: ""
            } else if (this@ImaAdWrapper.ad is Ad2) {
                this@ImaAdWrapper.ad.getContentType() ?: ""
            } else {
                ""
            }
        }
    }

    /**
     * Trafficking parameters follow the same rule, so callers always receive a string, possibly an
     * empty one.
     */
    private inner class TraffickingParamsLazy : () -> String {
        override fun invoke(): String {
            return if (this@ImaAdWrapper.ad is com.google.ads.interactivemedia.v3.api.Ad) {
                this@ImaAdWrapper.ad.traffickingParameters ?: ""
            } else if (this@ImaAdWrapper.ad is Ad2) {
                this@ImaAdWrapper.ad.getTraffickingParameters() ?: ""
            } else {
                ""
            }
        }
    }
}
