/*
 * Formats millisecond durations as zero-padded clock text through the US-locale Formatter, with an
 * hours field only when needed or forced.
 */
package app.util3;

public final class TimeFormat {

    public static String formatDuration(long durationMs) {
        return formatDurationWithHours(durationMs, false);
    }


    public static String formatDurationWithHours(long durationMs, boolean forceHours) {
        // Zero and negative durations both give "00:00" without further arithmetic.
        if (durationMs <= 0) {
            return "00:00";
        }
        // Integer division drops partial seconds, so 999 ms gives "00:00".
        long totalSeconds = durationMs / 1000;
        int hours  = (int) (totalSeconds / 3600);
        // Example: 3725000 ms gives 3725 s, so hours 1, minutes (3725 - 3600) / 60 = 1 and seconds
        // 5, printed as "01:01:05".
        int minutes = (int) ((totalSeconds - hours * 3600) / 60);
        int seconds = (int) (totalSeconds - hours * 3600 - minutes * 60);
        // Below one hour the hours field appears only when forced, so 65000 ms gives "01:05", or
        // "00:01:05" with forceHours.
        if (hours > 0 || forceHours) {
            return Formatter.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return Formatter.format("%02d:%02d", minutes, seconds);
        }
    }

}
