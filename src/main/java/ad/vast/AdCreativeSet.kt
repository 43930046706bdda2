/*
 * Pairs an optional VAST URL with an optional list of URL tracking events.
 */
package ad.vast

class AdCreativeSet {
    var vastUrl: String? = null
    var mediaList: List<UrlTrackingEvent>? = null

    companion object

}
