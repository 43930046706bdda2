package app.util3;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

/** Where the app runs and which of its screens are open. */
public final class HomeNavigator {

    private HomeNavigator() {
    }

    public static boolean isTv() {
        return DeviceUtils.isTv();
    }

    /** True when one of the app's tasks has the named activity at its base or on top. */
    public static boolean isActivityRunning(String className, Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            ComponentName top = info.topActivity;
            ComponentName base = info.baseActivity;
            if ((top != null && className.equals(top.getClassName()))
                    || (base != null && className.equals(base.getClassName()))) {
                return true;
            }
        }
        return false;
    }
}
