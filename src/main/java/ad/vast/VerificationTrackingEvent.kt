/*
 * Tracking event passing true like UrlTrackingEvent, with optional AdErrorCode values.
 */
package ad.vast

import ads.core.AdErrorDetails

class VerificationTrackingEvent(
    type: TrackingEventType, url: String?, public val verificationVendors: Collection<AdErrorDetails.AdErrorCode>? = null
) : TrackingEvent(
    type, url, true
)
