/*
 * Reads and writes single values in app key-value storage through SharedStorage, opening a fresh
 * storage object on each call. The boolean helpers always use the process-wide context from
 * AppContextHolder, so that holder must already be populated. saveStartAppTime instead uses the
 * context the caller supplies.
 */
package app.util3;

import android.content.Context;

import app.media.info.AppContextHolder;
import app.media.info.SharedStorage;

public class AppPrefs {
    public static boolean readBoolean(String key) {
        // Absent keys read as false.
        return readBoolean(key, false);
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        SharedStorage storage = new SharedStorage(AppContextHolder.getAppContext());
        return storage.getBoolean(key, defaultValue);
    }

    /**
     * Returns whatever SharedStorage.putBoolean reports, so callers can see whether the write
     * succeeded.
     */
    public static boolean writeBoolean(String key, boolean value) {
        SharedStorage storage = new SharedStorage(AppContextHolder.getAppContext());
        return storage.putBoolean(key, value);
    }

    public static void saveStartAppTime(Context context, long startTime) {
        SharedStorage storage = new SharedStorage(context);
        // Stored as a long under a fixed key, so each call overwrites the previous start time.
        storage.putLong("key_start_app_time", startTime);
    }
}
