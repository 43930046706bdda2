/*
 * Formats epoch-millisecond strings as dates in the device's default time zone, and gives the
 * current hour. Empty, "0" or unparsable input gives an empty string.
 */
package app.media.info;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    public static String formatFullDate(String date) {
        if (TextUtils.isEmpty(date) || "0".equals(date)) {
            return "";
        }
        try {
            // English month names keep the output the same in every locale: 86400000 prints 02 Jan
            // 1970 when the zone is UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            // A value that is not a whole number makes Long.valueOf throw NumberFormatException,
            // which is caught so the method returns an empty string.
            return sdf.format(new Date(Long.valueOf(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatDayMonth(String date) {
        if (TextUtils.isEmpty(date) || "0".equals(date)) {
            return "";
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            return sdf.format(new Date(Long.valueOf(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatYear(String date) {
        if (TextUtils.isEmpty(date) || "0".equals(date)) {
            return "";
        }
        try {
            // Uses the default locale, unlike the two methods above.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
            return sdf.format(new Date(Long.valueOf(date)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String currentHour() {
        // 24-hour and zero-padded, so 7 a.m. gives 07, in the default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("HH");
        Date d = new Date();
        return format.format(d);
    }
}
