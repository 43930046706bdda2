package app.vast

import ads.core.AdErrorDetails

/**
 * Vast Xml Parse Exception
 */
class ParseException(
    val error: AdErrorDetails,
    cause: Throwable? = null,
    val fatal: Boolean = true,
) : Exception(error.message, cause)
