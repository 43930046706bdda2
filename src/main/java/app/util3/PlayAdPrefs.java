/*
 * Keeps one flag in a private shared-preferences file, read and set through the application
 * instance held in TVApp.instance, which must be set before use.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvonex.videoplayer.tv.TVApp;

public class PlayAdPrefs {
    public PlayAdPrefs() {
    }

    public static SharedPreferences getPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        return context.getSharedPreferences("mx_play_ad", 0);
    }

    public static boolean isLangDefaultShown() {
        // Reads false until markLangDefaultShown has been called once.
        return getPrefs(TVApp.instance).getBoolean("pref_lang_default_shown", false);
    }

    public static void markLangDefaultShown() {
        // apply() writes to disk in the background, but the in-memory value changes at once, so an
        // immediate isLangDefaultShown call already returns true.
        getPrefs(TVApp.instance).edit().putBoolean("pref_lang_default_shown", true).apply();
    }
}
