/*
 * Holds the time zone shared by the guide code and formats instants in it for display. Each helper
 * builds its DateTime in that zone, so labels and day checks follow it rather than the device
 * setting whenever one of the listed ids resolves.
 */
package app.epg;

import android.content.Context;

import com.torvonex.videoplayer.television.R;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.subscription.groups.TimeProvider;

public class DateTimeUtils
{
    public static DateTimeZone zone;

    // Tries the Indian time zone ids in turn, then falls back to the device default.
    static {
        try {
            DateTimeUtils.zone = DateTimeZone.forID("Asia/Kolkata");
        }
        catch (Exception ex) {
            try {
                DateTimeUtils.zone = DateTimeZone.forID("Asia/Colombo");
            }
            catch (Exception ex2) {
                try {
                    DateTimeUtils.zone = DateTimeZone.forID("Asia/Calcutta");
                }
                catch (Exception ex3) {
                }
            }
        }
        if (DateTimeUtils.zone == null) {
            DateTimeUtils.zone = DateTimeZone.getDefault();
        }
    }

    /**
     * 12-hour clock with an AM/PM marker, such as 02:05 PM.
     */
    public static String formatTime(final long startTimeMs) {
        return dateTimeAt(startTimeMs).toString("hh:mm aa");
    }

    public static String formatDayLabel(final Context context, final long timeMs) {
        final DateTime dateTime = dateTimeAt(timeMs);
        if (isToday(timeMs)) {
            return context.getResources().getString(R.string.today_string);
        }
        // Short English weekday, two-digit day and short month name; the localized today string
        // replaces this for the current day.
        return dateTime.dayOfWeek().getAsShortText(Locale.ENGLISH) + " " + dateTime.toString("dd MMM", Locale.ENGLISH);
    }

    public static DateTime now() {
        return new DateTime(DateTimeUtils.zone);
    }

    public static DateTime dateTimeAt(final long timeMs) {
        return new DateTime(timeMs, DateTimeUtils.zone);
    }

    /**
     * Compares only the day of year, so the same day number in another year also counts as today;
     * the current time comes from TimeProvider.
     */
    public static boolean isToday(final long startTimeMs) {
        now().getDayOfYear();
        final int dayOfYear = dateTimeAt(TimeProvider.currentTimeMillis()).toDateTime(DateTimeUtils.zone).getDayOfYear();
        return dateTimeAt(startTimeMs).toDateTime(DateTimeUtils.zone).getDayOfYear() == dayOfYear;
    }
}
