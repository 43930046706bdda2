/*
 * Couples one AdEvent2 with one CreativeInfo, both fixed at construction.
 */
package ad.vast

import ad.tracking.AdEvent2
import ads.core.CreativeInfo

class VastAdPair(
    val adEvent: AdEvent2,
    val creative: CreativeInfo
)
