package app.util3;

import android.content.res.Resources;

import com.torvonex.videoplayer.television.R;

import java.util.HashMap;

import app.media.info.AppContextHolder;

public class LocaleNames {

    private static HashMap<String, String> localeNames;

    public static String localizeName(String name) {
        // Loaded lazily on first use and kept for the life of the process.
        loadLocaleNames();
        if (localeNames == null) {
            // Null only when the two arrays differ in length; then every name is returned as given
            // and loading is retried on each call.
            return name;
        }
        return localeNames.containsKey(name)
                ? localeNames.get(name)
                : name;
    }

    private static void loadLocaleNames() {

        if (localeNames != null) {
            return;
        }

        Resources resources = AppContextHolder.getAppContext().getResources();

        // Load locale codes
        String[] localeCodes =
                resources.getStringArray(R.array.all_locales);

        // Load locale display names
        String[] localeDisplayNames =
                resources.getStringArray(R.array.all_locale_names);

        // Ensure both arrays match in size (essential for consistent mapping)
        if (localeCodes.length != localeDisplayNames.length) {
            return; // Mismatched data → avoid creating an inconsistent map
        }

        localeNames = new HashMap<>(1);

        // Build (mapping locale code → human-readable name) hash map
        for (int i = 0; i < localeCodes.length; i++) {
            // Entries pair by index, so the two arrays must list locales in the same order.
            localeNames.put(localeCodes[i], localeDisplayNames[i]);
        }
    }
}
