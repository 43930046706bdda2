// Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not served by any registry).
// Holds the application context per app name; the default app is made by initializeApp, by the first
// FirebaseAnalytics.getInstance(context), or on first use from the running application.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final String name;
    private final Context context;

    private FirebaseApp(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        return initializeApp(context, DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp initializeApp(Context context, String name) {
        FirebaseApp app = APPS.get(name);
        if (app == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            APPS.put(name, app = new FirebaseApp(name, appContext));
        }
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = APPS.get(name);
        if (app == null && DEFAULT_APP_NAME.equals(name)) {
            // Firebase's init provider makes the default app at process start; here it is made on first use
            Context current = currentApplication();
            if (current != null) app = initializeApp(current);
        }
        if (app == null) throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public String getName() { return name; }

    public Context getApplicationContext() { return context; }
}
