/*
 * Pairs a request URL with its header map; subclasses add parsed content.
 */
package ad.vast

open class AdUrlParams(
    val url: String,
    val headers: Map<String, String>) {
    companion object
}
