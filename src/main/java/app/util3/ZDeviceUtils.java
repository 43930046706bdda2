package app.util3;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device capability checks for playback extras.
 */
public final class ZDeviceUtils {
    private ZDeviceUtils() {
    }

    /** A low-RAM device skips optional overlays such as the rating badge at playback start. */
    public static boolean isLimitedDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
