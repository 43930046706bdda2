/*
 * Mutable, all-nullable description of one media file, its format and size; delivery defaults to
 * progressive.
 */
package ad.vast

class MediaFile {
    var url: String? = null
    var delivery: String? = "progressive"

    var mimeType: String? = null

    var fileId: String? = null

    var fileSize: Long? = null

    var width: Int? = null

    var height: Int? = null

    var scalable: Boolean? = null

    var maintainAspectRatio: Boolean? = null

    companion object

}
