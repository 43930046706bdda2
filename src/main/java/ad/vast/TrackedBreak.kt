package ad.vast

import ads.core.AdErrorDetails

/**
 * Links an error type and code to the break they belong to; only payload and adBreak are
 * readable from outside.
 */
class TrackedBreak(
    private val errorType: AdErrorDetails.AdErrorType?,
    val payload: AdErrorDetails.AdErrorCode,
    message: String?,
    val adBreak: AdBreak
)
