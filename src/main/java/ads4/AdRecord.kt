package ads4

import ads.core.Ad2
import ad.tracking.AdEvent2
import ad.tracking.AdEvent2.AdEventType

/**
 * As a data class, records with equal type, ad and adData are equal.
 */
data class AdRecord(
    override val type: AdEventType,
    override val ad: Ad2?,
    override val adData: Map<String, String>?,
) : AdEvent2
