package display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen width a context now has, in pixels, and its density (pixels per dp).
 */
public final class ScreenInfo {
    private final int width;
    private final float density;

    private ScreenInfo(int width, float density) {
        this.width = width;
        this.density = density;
    }

    public static ScreenInfo of(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenInfo(metrics.widthPixels, metrics.density);
    }

    public int getWidth() {
        return width;
    }

    public float getDensity() {
        return density;
    }
}
