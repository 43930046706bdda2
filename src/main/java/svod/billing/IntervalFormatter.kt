/*
 * Builds a localized plural interval string from a Duration, returning null when the count or unit
 * is missing or the unit is unknown.
 */
package svod.billing

import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp

/**
 * Format interval value to human-readable string
 */
internal class IntervalFormatter {
    fun formatDuration(duration: Duration) : String? {
        val count = duration.duration ?: return null
        val unit = duration.unit ?: return null

        // Matching ignores case, so "Month" and "MONTH" both select the month plurals.
        val resString = when (unit.lowercase()) {
            "day" -> R.plurals.interval_days
            "week" -> R.plurals.interval_week
            "month" -> R.plurals.interval_month
            "year" -> R.plurals.interval_year
            else -> null
        } ?: return null

        val resources = TVApp.getApp().resources
        // The count both picks the plural form and fills the format argument.
        return resources.getQuantityString(resString, count, count)
    }
}
