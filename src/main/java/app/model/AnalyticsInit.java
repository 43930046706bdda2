package app.model;

import android.app.Application;

import app.media.info.AppContextHolder;

/**
 * Start-up step for analytics: the trackers' parameter providers read the application context
 * from AppContextHolder, so it is published before the first event is built.
 */
public final class AnalyticsInit {
    private AnalyticsInit() {
    }

    public static void init(Application application) {
        AppContextHolder.setAppContext(application);
    }
}
