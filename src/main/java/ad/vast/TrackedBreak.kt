package ad.vast

import ads.core.AdErrorDetails

/**
 * Links an error type and code to the break they belong to; only errorCode and adBreak are
 * readable from outside.
 */
class TrackedBreak(
    private val errorType: AdErrorDetails.AdErrorType?,
    val errorCode: AdErrorDetails.AdErrorCode,
    message: String?,
    val adBreak: AdBreak
)
