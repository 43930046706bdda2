/*
 * Reports whether a click came within 400 ms of the previous check, using one timestamp shared by
 * every view.
 */
package app.media.info;

import android.os.SystemClock;
import android.view.View;

public class ClickDebouncer {
    private static ClickDebouncer instance = new ClickDebouncer();
    private static long minIntervalMillis = 400;
    private static long lastClickTime = 0;

    private ClickDebouncer() {
    }

    private boolean isTooFast(View v, long intervalMillis) {
        long nowTime = SystemClock.elapsedRealtime();
        long timeSub = nowTime - lastClickTime;
        // The time is stored even for a rejected click, so calls at 0, 300 and 800 ms reject the
        // second (300) and pass the third (500).
        lastClickTime = nowTime;
        if (timeSub < intervalMillis) {
            return true;
        }
        return false;
    }

    public static boolean isRapidClick(View v) {
        return instance.isTooFast(v, minIntervalMillis);
    }
}
