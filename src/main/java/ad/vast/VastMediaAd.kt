/*
 * A media ad with media files, click-through, duration and skip offset; its tracker map adds the
 * wrapper's media tracking list to the base events.
 */
package ad.vast

class VastMediaAd(adId: String?) : BaseVastAd(adId) {
    var mediaType: String? = null
    var wrapper: AdCreativeSet? = null
    var mediaFiles: List<MediaFile>? = null
    var clickThrough: String? = null
    var duration: Long = 0
    var apiFramework: String? = null
    var skipOffset: Long = -1

    override fun getAllTrackers(): Map<TrackingEventType, List<TrackingEvent>> {
        val trackers =  super.getAllTrackers().toMutableMap()

        wrapper?.let {creativeSet ->

            creativeSet.mediaList?.let { values ->
                if (values.isNotEmpty()) {
                    // The whole list is stored under its first entry's type, overwriting any base
                    // entry for that type.
                    val key = values[0].type
                    trackers[key] = values.toList()
                }
            }
        }

        return trackers
    }

    /** The linear creative that carries media files is the one played. */
    fun isPrimary(): Boolean = hasMediaFiles()

    fun hasMediaFiles(): Boolean {
        return mediaFiles?.isNotEmpty() ?: false
    }

    companion object

}
