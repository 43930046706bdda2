/*
 * Records every reported throwable with Crashlytics, whatever the value of fatal.
 */
package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import tracking.ErrorHandler;

public class CrashlyticsLogger implements ErrorHandler {

    @Override
    public void handle(Throwable error, boolean fatal) {
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
