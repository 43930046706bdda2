/*
 * Drains counters kept in the "data-consume" SharedPreferences file whenever any activity pauses.
 * init must run first, and only once. It records the tracking switch, opens the preferences and
 * registers lifecycle callbacks whose onActivityPaused calls onPause, which calls
 * flushConsumedData. The flush snapshots and clears the preferences under a static lock, then logs
 * each Long entry when tracking is enabled.
 */
package app.playback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class ConsumedDataTracker {
    private static final Object lock = new Object();
    private static SharedPreferences prefs;
    private static boolean initialized;
    private static boolean trackingEnabled = true;
    private static Handler handler;

    static void onPause() {
        flushConsumedData();
    }

    public static void init(Application application, boolean trackingEnabled) {
        // Later calls change nothing, including a different trackingEnabled value.
        if (initialized) {
            return;
        }

        ConsumedDataTracker.trackingEnabled = trackingEnabled;
        initialized = true;
        prefs = application.getSharedPreferences("data-consume", Context.MODE_PRIVATE);
        handler = new Handler();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Every activity's pause triggers a flush, so the file is emptied at each pause.
                ConsumedDataTracker.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static void flushConsumedData() {
        Map<String, ?> map;
        // Copying and clearing happen in one locked block, so the loop below works on a fixed
        // snapshot. apply writes the clear to disk asynchronously.
        synchronized (lock) {
            map = new HashMap<>(prefs.getAll());
            prefs.edit().clear().apply();
        }

        if (map.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object trackValue = entry.getValue();
            // Entries that are not Long are skipped, but they were already cleared with the rest.
            if (!(trackValue instanceof Long)) {
                continue;
            }
            String trackKey = entry.getKey();
            // With tracking disabled, entries are still cleared but not logged.
            if (trackingEnabled) {
                Logger.log("MxHttpData", "track: doTrack " + trackKey + " : " + trackValue);
            }
        }
    }

}
