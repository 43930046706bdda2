// Stand-in for Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient (not served by any registry).
// Play services keeps one random advertising id per device; this keeps one per install in the app's preferences.
// Like the real call it blocks, so it refuses to run on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        if (context == null) throw new IOException("no context");
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
        }
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() { return id; }

        public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
    }
}
