package ads.util

import java.util.Locale

/**
 * VAST/VMAP time values: "HH:MM:SS" or "HH:MM:SS.mmm" to milliseconds, and remaining seconds to
 * the "m:ss" the ad overlay shows.
 */
object DurationParser {

    /** "00:00:30.500" gives 30500. Throws on null or malformed values. */
    @JvmStatic
    fun parse(value: String?): Long {
        val text = value?.trim() ?: throw IllegalArgumentException("null duration")
        val parts = text.split(":")
        require(parts.size == 3) { "bad duration $text" }
        val hours = parts[0].toLong()
        val minutes = parts[1].toLong()
        val seconds = parts[2].toDouble()
        require(hours >= 0 && minutes in 0..59 && seconds >= 0 && seconds < 60) { "bad duration $text" }
        return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000)
    }

    /** A VMAP timeOffset such as "00:10:00.000". */
    @JvmStatic
    fun parseTime(value: String?): Long = parse(value)

    /** A skip offset header: "HH:MM:SS[.mmm]" or plain seconds. */
    @JvmStatic
    fun parseOffset(value: String?): Long {
        val text = value?.trim() ?: throw IllegalArgumentException("null offset")
        return if (text.contains(":")) parse(text) else Math.round(text.toDouble() * 1000)
    }

    /** 75 seconds give "1:15"; negative values count as 0. */
    @JvmStatic
    fun formatTime(seconds: Long): String {
        val s = if (seconds < 0) 0 else seconds
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60)
    }
}
