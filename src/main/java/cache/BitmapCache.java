package cache;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Icons of the download notifications, by URL, sized for the given display; the download
 * environment supplies it.
 */
public interface BitmapCache {

    /** The icon already held for the URL, or null. */
    Bitmap getCachedBitmap(String url, DisplayMetrics displayMetrics);

    /** Starts loading the icon of the URL; the callback hears when it is held. */
    void loadBitmap(String url, DisplayMetrics displayMetrics, LoadCallback callback);

    interface LoadCallback {
    }
}
