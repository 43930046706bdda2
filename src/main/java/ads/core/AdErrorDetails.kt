package ads.core

import app.vast.ParseException

/**
 * What went wrong with an ad: where it happened ([errorType]), the VAST error code ([errorCode])
 * and a message. [details] holds the same values as strings for analytics.
 */
class AdErrorDetails(type: AdErrorType, code: AdErrorCode, message: String?) {
    val errorType: AdErrorType = type
    val errorCode: AdErrorCode = code
    val message: String? = message

    /** Same as the named-argument form the IMA forwarders use. */
    constructor(
        errorType: AdErrorType,
        errorCode: AdErrorCode,
        errorMessage: String?,
        extras: Map<String, String>? = null
    ) : this(errorType, errorCode, errorMessage) {
        extras?.let { this.extras.putAll(it) }
    }

    private val extras = LinkedHashMap<String, String>()

    val type: AdErrorType get() = errorType
    val code: AdErrorCode get() = errorCode
    val detail: AdErrorCode get() = errorCode

    val details: Map<String, String> get() = asMap()

    fun asMap(): Map<String, String> = LinkedHashMap<String, String>().apply {
        put("errorType", errorType.name)
        put("errorCode", errorCode.value.toString())
        put("errorMessage", message ?: "")
        putAll(extras)
    }

    override fun equals(other: Any?): Boolean =
        other is AdErrorDetails && other.errorType == errorType && other.errorCode == errorCode && other.message == message

    override fun hashCode(): Int = (errorType.hashCode() * 31 + errorCode.hashCode()) * 31 + (message?.hashCode() ?: 0)

    override fun toString(): String = "AdErrorDetails($errorType, $errorCode, $message)"

    enum class AdErrorType { LOAD, PLAY }

    /** VAST error codes; [value] is what the [ERRORCODE] macro carries. */
    enum class AdErrorCode(val value: Int) {
        VAST_MALFORMED_RESPONSE(100),
        VAST_SCHEMA_VALIDATION_ERROR(101),
        MEDIA_DURATION_MISMATCH(202),
        VAST_LOAD_TIMEOUT(301),
        VAST_TOO_MANY_REDIRECTS(302),
        VAST_EMPTY_RESPONSE(303),
        VAST_MEDIA_NOT_FOUND(401),
        VAST_MEDIA_LOAD_TIMEOUT(402),
        VAST_LINEAR_ASSET_MISMATCH(403),
        COMPANION_GENERAL_ERROR(600),
        UNKNOWN_ERROR(900),
        VMAP_MALFORMED_RESPONSE(1000),
        VMAP_EMPTY_RESPONSE(1009);

        val code: Int get() = value

        companion object {
            @JvmStatic
            fun fromValue(value: Int): AdErrorCode = values().firstOrNull { it.value == value } ?: UNKNOWN_ERROR
        }
    }

    companion object {
        /** A ParseException keeps its own details; anything else is an unknown load error. */
        @JvmStatic
        fun fromException(e: Exception): AdErrorDetails {
            if (e is ParseException) return e.error
            (e.cause as? ParseException)?.let { return it.error }
            return AdErrorDetails(AdErrorType.LOAD, AdErrorCode.UNKNOWN_ERROR, e.message ?: e.javaClass.simpleName)
        }
    }
}
