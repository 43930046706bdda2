package ads4

import ads.core.Ad2
import ads.core.AdContainer2
import ads.core.CreativeInfo

/**
 * Holds the source, container, creative info and tag URL of one loaded ad.
 */
class AdLoadResult(val adSource: Ad2, val adType: AdContainer2, val adFormat: CreativeInfo, val adTagUrl: String)
