package ads.core

import ad.tracking.AdEvent2
import app.auth.AuthToken
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot
import com.google.ads.interactivemedia.v3.api.FriendlyObstruction
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import ad.vast.AdBreak
import app.auth.PlaybackProgress

/**
 * Converts the IMA SDK's ads, events and errors to the app's own types, so the trackers and
 * players hear IMA-played ads the same way as VAST ads.
 */
object AdUtils {

    @JvmStatic
    fun toErrorType(type: AdError.AdErrorType?): AdErrorDetails.AdErrorType =
        if (type == AdError.AdErrorType.PLAY) AdErrorDetails.AdErrorType.PLAY else AdErrorDetails.AdErrorType.LOAD

    /** Same name first, then the same VAST error number, else UNKNOWN_ERROR. */
    @JvmStatic
    fun toErrorCode(code: AdError.AdErrorCode?): AdErrorDetails.AdErrorCode {
        if (code == null) return AdErrorDetails.AdErrorCode.UNKNOWN_ERROR
        return AdErrorDetails.AdErrorCode.values().firstOrNull { it.name == code.name }
            ?: AdErrorDetails.AdErrorCode.fromValue(code.errorNumber)
    }

    @JvmStatic
    fun toAdErrorType(type: AdError.AdErrorType?): AdErrorDetails.AdErrorType = toErrorType(type)

    @JvmStatic
    fun toAdErrorCode(code: AdError.AdErrorCode?): AdErrorDetails.AdErrorCode = toErrorCode(code)

    /** An IMA event as an AdEvent2 of the same type (LOG for types the app has no name for). */
    @JvmStatic
    fun toAdEvent(event: AdEvent, ad: Ad2?, adData: Map<String, String>?): AdEvent2 {
        val type = AdEvent2.AdEventType.values().firstOrNull { it.name == event.type?.name }
            ?: AdEvent2.AdEventType.LOG
        return PlayerEvent(type, ad, adData ?: emptyMap())
    }

    @JvmStatic
    fun toAd2(ad: Ad): Ad2 = ImaAd(ad)

    /** Player progress as IMA reads it; unknown progress is "not ready". */
    @JvmStatic
    fun toVideoProgressUpdate(progress: PlaybackProgress?): VideoProgressUpdate =
        if (progress == null || progress == PlaybackProgress.UNKNOWN) VideoProgressUpdate.VIDEO_TIME_NOT_READY
        else VideoProgressUpdate(progress.position, progress.duration)

    /** One IMA companion slot per container slot, of the slot's view group and size. */
    @JvmStatic
    fun toCompanionSlots(slots: List<AdContainer2>, factory: ImaSdkFactory): Collection<CompanionAdSlot> =
        slots.map { slot ->
            factory.createCompanionAdSlot().apply {
                container = slot.container
                setSize(slot.width, slot.height)
            }
        }

    @JvmStatic
    fun toFriendlyObstruction(info: ObstructionInfo): FriendlyObstruction =
        ImaSdkFactory.getInstance().createFriendlyObstruction(
            info.view,
            com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose.valueOf(info.purpose.name),
            info.detailedReason
        )

    /** An IMA pod seen as the pod of [adBreak]: its index, and its start in seconds, as in the cue points. */
    @JvmStatic
    fun createPodInfo(info: AdPodInfo, adBreak: AdBreak): AdProgressInfo = AdPodInfoImpl().apply {
        adPosition = info.adPosition
        podIndex = adBreak.podIndex
        timeOffset = adBreak.startTimeMillis
        totalAds = info.totalAds
        maxDuration = info.maxDuration
    }

    private class PlayerEvent(
        private val type: AdEvent2.AdEventType,
        private val ad: Ad2?,
        private val params: Map<String, String>
    ) : AdEvent2 {
        override fun getParams(): Map<String, String> = params
        override fun getType(): AdEvent2.AdEventType = type
        override fun getAd(): Ad2? = ad
    }

    /** An IMA ad seen through Ad2; IMA gives seconds, Ad2 milliseconds. */
    private class ImaAd(private val ad: Ad) : Ad2 {
        private val podInfo: AdPodInfoImpl? = ad.adPodInfo?.let { info ->
            AdPodInfoImpl().apply {
                adPosition = info.adPosition
                podIndex = info.podIndex
                timeOffset = (info.timeOffset * 1000).toLong()
                totalAds = info.totalAds
                maxDuration = info.maxDuration
            }
        }

        override fun getAdId(): String? = ad.adId
        override fun getAdPodInfo(): AdProgressInfo? = podInfo
        override fun getAdvertiserName(): String = ad.advertiserName ?: ""
        override fun getCompanionAds(): List<CreativeInfo> = emptyList()
        override fun getContentType(): String? = ad.contentType
        override fun getCreativeId(): String? = ad.creativeId
        override fun getDuration(): Long = (ad.duration * 1000).toLong()
        override fun getSkipTimeOffset(): Long = if (ad.skipTimeOffset < 0) -1 else (ad.skipTimeOffset * 1000).toLong()
        override fun getTraffickingParameters(): String? = ad.traffickingParameters
        override fun getVastMediaHeight(): Int = ad.vastMediaHeight
        override fun getVastMediaWidth(): Int = ad.vastMediaWidth
        override fun isSkippable(): Boolean = ad.isSkippable
        override fun getMediaUri(): AuthToken? = null
        override fun getSequence2(): Int = ad.adPodInfo?.adPosition ?: 0
        override fun getMediaFileAttribute(url: String?, propName: String?): String? = null

        override fun equals(other: Any?): Boolean = other is ImaAd && other.ad == ad
        override fun hashCode(): Int = ad.hashCode()
    }
}
