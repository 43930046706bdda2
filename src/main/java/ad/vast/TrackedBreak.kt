package ad.vast

import ads.core.AdErrorDetails

/**
 * Links an error type and code to the break they belong to; only breakPayload and adBreak are
 * readable from outside.
 */
class TrackedBreak(
    private val breakEvent: AdErrorDetails.AdErrorType?,
    val breakPayload: AdErrorDetails.AdErrorCode?,
    message: String?,
    val adBreak: AdBreak
)
