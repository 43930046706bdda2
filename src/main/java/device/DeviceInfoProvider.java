package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's identities: its Android id, and a random install id kept in preferences (the
 * "uuid" of analytics events and the client id of API calls).
 */
public final class DeviceInfoProvider {
    private static final String PREFS = "device_info";
    private static final String KEY_UUID = "uuid";
    /** Marks request ids made in this process, so they stay unique across restarts. */
    private static final String PREFIX = UUID.randomUUID().toString().substring(0, 8) + "-";
    private static volatile String uuid;

    private DeviceInfoProvider() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUuid(Context context) {
        String value = uuid;
        if (value != null) {
            return value;
        }
        synchronized (DeviceInfoProvider.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String stored = prefs.getString(KEY_UUID, null);
                if (stored == null) {
                    stored = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_UUID, stored).apply();
                }
                uuid = stored;
            }
            return uuid;
        }
    }

    public static String getClientId(Context context) {
        return getUuid(context);
    }

    public static String prefix() {
        return PREFIX;
    }
}
