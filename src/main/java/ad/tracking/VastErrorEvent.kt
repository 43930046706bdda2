/*
 * Carries a VAST error as its details plus its tracking source, compared by value, and declares a
 * listener interface for receiving such events.
 */
package ad.tracking

import ads.core.AdErrorDetails

open class VastErrorEvent(
    val source: AdErrorDetails,
    val detail: AdTrackingSource
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is-check accepts subclasses, so a subclass instance with equal fields is equal to
        // this.
        if (other !is VastErrorEvent) return false
        if (source != other.source) return false
        return detail == other.detail
    }

    override fun hashCode(): Int {
        // Combines both fields as 31 times the source hash plus the detail hash, matching the
        // fields equals compares.
        return source.hashCode() * 31 + detail.hashCode()
    }

    interface VastErrorListener {
        fun onVastError(event: VastErrorEvent)
    }
}
