/*
 * Holds one ad event's type, its optional ad and optional string parameters, and returns each
 * unchanged through the AdEvent2 getters.
 */
package ads4

import ads.core.Ad2
import ad.tracking.AdEvent2
import ad.tracking.AdEvent2.AdEventType

data class AdRecord(
    private val type: AdEventType,
    private val ad: Ad2?,
    private val adData: Map<String, String>?,
) : AdEvent2 {
    override fun getType(): AdEventType = type
    override fun getAd(): Ad2? = ad
    override fun getParams(): Map<String, String>? = adData
}
