/*
 * Formats epoch-millisecond times as day, abbreviated month and year in the default locale.
 */
package svod.billing

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class DateFormatter {
    private val pattern = "dd MMM yyyy"
    private val formatter = SimpleDateFormat(pattern, Locale.getDefault())

    fun formatDate(time: Long) = formatter.format(Date(time))
}
