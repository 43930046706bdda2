package ads.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The [TIMESTAMP] ad macro: the current time in ISO 8601 with milliseconds, UTC.
 */
object TimestampProvider {
    @JvmStatic
    fun getTimestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
}
