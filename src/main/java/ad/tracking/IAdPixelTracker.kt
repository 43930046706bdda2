package ad.tracking

import ad.vast.AdEventSet
import ads.core.AdErrorDetails

/**
 * Verification (Open Measurement) tracker of one verification resource of an ad: gets the ad's
 * player events while it plays.
 */
interface IAdPixelTracker {
    val adEventSet: AdEventSet

    /** True while a verification session is open for the resource. */
    fun hasVerification(): Boolean

    fun attach(tracker: AdEventTracker)
    fun setMetrics(duration: Float, volume: Float, skipOffset: Long)
    fun loaded()
    fun firstQuartile()
    fun midpoint()
    fun thirdQuartile()
    fun complete()
    fun click()
    fun buffering(started: Boolean)
    fun pause()
    fun resume()
    fun skip()
    fun volumeChange(volume: Float)
    fun recordError(details: Map<String, String>, code: AdErrorDetails.AdErrorCode)
    fun release()
}
