/*
 * Event of a fixed type whose params default to null, so the inherited getAdData then yields an
 * empty map.
 */
package ad.tracking

class AdEventWithDefaults(
    private val type: AdEvent2.AdEventType,
    parentParams: Map<String, String>? = null
) : AdEvent2 {

    private val params: Map<String, String>? = parentParams

    override fun getParams(): Map<String, String>? {
        return params
    }

    override fun getType(): AdEvent2.AdEventType {
        return type
    }
}
