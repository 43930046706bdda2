/*
 * isEmpty treats null the same as "". The size methods read pixel dimensions from the given
 * Context's resources.
 */
package com.torvonex.videoplayer.tv.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Null-safe string check and the screen-size reads of the banner views. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static int getScreenWidth(Context context) {
        // Returns pixels, not dp, for that Context's current configuration.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
