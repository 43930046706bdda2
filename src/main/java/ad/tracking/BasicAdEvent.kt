/*
 * Event of a fixed type with non-null params, so the inherited getAdData always returns exactly
 * the map passed in.
 */
package ad.tracking

/**
 * Ad event class
 */
class BasicAdEvent(
    private val type: AdEvent2.AdEventType,
    private val params: Map<String, String>
) :
    AdEvent2 {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun getType(): AdEvent2.AdEventType {
        return type
    }
}
