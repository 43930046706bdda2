/*
 * Converts dp values to whole pixels using the given context's display metrics.
 */
package app.media.info;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtils {

    /**
     * Scales by display density and truncates.
     */
    public static int dpToPx(Context context, int dp) {
        // At density 1.5, 3 dp gives 4.5 px, which is returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
