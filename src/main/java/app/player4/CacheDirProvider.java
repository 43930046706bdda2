package app.player4;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the media cache lives, and which URLs the player accepts for playback.
 */
public final class CacheDirProvider {

    private CacheDirProvider() {
    }

    /**
     * The "media_cache" folder in the app's cache directory, created when missing.
     */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "media_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A URL is playable when it is not empty and names a scheme (http, https, file, ...).
     */
    public static boolean isValid(String url) {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(Uri.parse(url).getScheme());
    }
}
