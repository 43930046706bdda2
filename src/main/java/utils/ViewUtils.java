package utils;

import android.view.View;

/**
 * View checks of the viewability walk.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static float getElevation(View view) {
        return view.getZ();
    }

    public static boolean isShown(View view) {
        return view.getWindowVisibility() == View.VISIBLE && view.isShown();
    }

    /**
     * Why the view hides what lies inside it ("viewInvisible", "viewAlphaZero"), null when it
     * does not; the walk up the parents stops at the first answer.
     */
    public static String getAdId(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "viewInvisible";
        }
        if (view.getAlpha() == 0f) {
            return "viewAlphaZero";
        }
        return null;
    }

    public static boolean isValidView(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.getAlpha() > 0f;
    }
}
