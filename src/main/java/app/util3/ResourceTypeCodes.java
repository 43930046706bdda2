/*
 * Each type-name method delegates to typeName, so they differ only in name and all return null for
 * a null type. The display helpers read the given context's DisplayMetrics in pixels; a null
 * context throws NullPointerException.
 */
package app.util3;

import android.content.Context;
import android.util.DisplayMetrics;

import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;

import java.io.Closeable;
import java.io.IOException;

/**
 * The type names sent with tracking events for a ResourceType (its typeName, null for no type),
 * plus the small string, stream and screen-size helpers the same callers use.
 */
public final class ResourceTypeCodes {
    private ResourceTypeCodes() {
    }

    public static String typeName(ResourceType type) {
        // Null-safe: a null type yields null instead of throwing, so callers must accept a null
        // name.
        return type == null ? null : type.typeName();
    }

    public static String codeOf(ResourceType type) {
        return typeName(type);
    }

    public static String getTypeCode(ResourceType type) {
        return typeName(type);
    }

    public static String typeCode(ResourceType type) {
        return typeName(type);
    }

    public static String getCode(ResourceType type) {
        return typeName(type);
    }

    public static String toTrackingType(ResourceType type) {
        return typeName(type);
    }

    public static boolean isEmpty(CharSequence s) {
        // Treats null and an empty sequence alike; whitespace counts as content.
        return s == null || s.length() == 0;
    }

    public static boolean areEqual(String a, String b) {
        // Two nulls are equal; a null never equals a non-null string.
        return a == null ? b == null : a.equals(b);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions from close still propagate.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static int screenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Banner images fill the screen. */
    public static int getImageWidth(Context context) {
        // Banner size is the full screen: a 1920 by 1080 pixel display gives 1920 by 1080.
        return screenWidth(context);
    }

    public static int getImageHeight(Context context) {
        return screenHeight(context);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
