/*
 * Each overload ends in show(CharSequence), which resolves the application context and posts the
 * toast to the main looper, so callers on any thread may use it.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.media.info.AppContextHolder;

/** Short toasts over the application context, posted to the main thread. */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(int resId) {
        Context context = AppContextHolder.getAppContext();
        // With no application context the resource is not resolved and nothing shows.
        if (context != null) {
            show(context.getString(resId));
        }
    }

    public static void show(CharSequence text) {
        final Context context = AppContextHolder.getAppContext();
        if (context == null || text == null) {
            return;
        }
        // Posting lets background threads call this; the toast appears after the current
        // main-thread work.
        MAIN.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showText(CharSequence text) {
        show(text);
    }
}
