/*
 * Map key pairing an ad event type with a break; AdBreak overrides no equals, so two keys match
 * only for the same AdBreak instance.
 */
package ad.vast

import ad.tracking.AdEvent2

class BreakAdKey(val eventType: AdEvent2.AdEventType, val adBreak: AdBreak) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BreakAdKey) return false

        return if (this.eventType != other.eventType) false else this.adBreak == other.adBreak
    }

    override fun hashCode(): Int {
        return 31 * this.eventType.hashCode() + this.adBreak.hashCode()
    }


}
