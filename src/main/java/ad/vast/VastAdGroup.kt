/*
 * An ad that adds an optional creative list to BaseVastAd's tracking.
 */
package ad.vast

class VastAdGroup(adId: String?) : BaseVastAd(adId) {
    var creatives: List<VastCreative>? = null

    companion object

}
