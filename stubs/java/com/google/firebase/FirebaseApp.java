// Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not served by any registry).
// Holds the application context per app name; the default app is made by initializeApp or by the first
// FirebaseAnalytics.getInstance(context).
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
        if (app == null) throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    public String getName() { return name; }

    public Context getApplicationContext() { return context; }
}
