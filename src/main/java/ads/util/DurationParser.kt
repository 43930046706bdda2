package ads.util

import java.util.Locale

/**
 * VAST/VMAP time values: "HH:MM:SS" or "HH:MM:SS.mmm" to seconds (an ad's duration and skip
 * offset, as Ad2 gives them) or milliseconds (a VMAP time offset), and remaining seconds to the
 * "m:ss" the ad overlay shows.
 */
object DurationParser {

    /** An ad's duration or skip offset in whole seconds: "00:00:30.500" gives 31. */
    @JvmStatic
    fun parse(value: String?): Long = Math.round(parseTime(value) / 1000.0)

    /** A VMAP timeOffset such as "00:10:00.500": 600500 ms. Throws on null or malformed values. */
    @JvmStatic
    fun parseTime(value: String?): Long {
        val text = value?.trim() ?: throw IllegalArgumentException("null duration")
        val parts = text.split(":")
        require(parts.size == 3) { "bad duration $text" }
        val hours = parts[0].toLong()
        val minutes = parts[1].toLong()
        val seconds = parts[2].toDouble()
        require(hours >= 0 && minutes in 0..59 && seconds >= 0 && seconds < 60) { "bad duration $text" }
        return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000)
    }

    /** A skip offset header: "HH:MM:SS[.mmm]" or plain seconds. */
    @JvmStatic
    fun parseOffset(value: String?): Long {
        val text = value?.trim() ?: throw IllegalArgumentException("null offset")
        return if (text.contains(":")) parse(text) else Math.round(text.toDouble())
    }

    /** 75 seconds give "1:15"; negative values count as 0. */
    @JvmStatic
    fun formatTime(seconds: Long): String {
        val s = if (seconds < 0) 0 else seconds
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60)
    }
}
