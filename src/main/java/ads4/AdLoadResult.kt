package ads4

import ads.core.Ad2
import ads.core.AdContainer2
import ads.core.CreativeInfo

/**
 * Holds the main ad, companion slot, creative info and resource type of one loaded ad.
 */
class AdLoadResult(val mainAd: Ad2, val companionSlot: AdContainer2, val creative: CreativeInfo, val resourceType: String)
