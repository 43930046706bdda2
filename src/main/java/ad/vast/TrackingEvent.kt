package ad.vast

import java.io.Serializable

/**
 * One tracking pixel of a VAST document: the event it fires on and its URL. A one-shot event
 * ([once], the default) fires at most once; a local one (impressions, see [LocalTrackingEvent])
 * may fire again.
 */
open class TrackingEvent(
    val type: TrackingEventType,
    url: String?,
    val once: Boolean = true
) : Serializable {
    /** Empty when the document gave no text. */
    val url: String = url ?: ""


    /** Copies the given event's type, url and options (fresh fired state). */
    constructor(type: TrackingEventType, urls: List<String>, once: Boolean) : this(type, urls.firstOrNull() ?: "", once)

    @Volatile
    private var fired = false

    val eventType: TrackingEventType get() = type
    val name: TrackingEventType get() = type
    val urls: List<String> get() = listOf(url)
    val options: Boolean get() = once

    fun url(): String = url

    fun canFire(): Boolean = !(once && fired)

    fun markFired() {
        fired = true
    }

    fun canTrigger(): Boolean = canFire()

    fun markTriggered() = markFired()

    override fun toString(): String = "TrackingEvent($type, $url)"
}
