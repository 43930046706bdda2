/*
 * Readers over org.json objects where a key that is absent or holds JSON null gives the caller's
 * default, -1 or null.
 */
package app.media.info;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static double optDoubleOrDefault(final JSONObject jsonObject, final String name, double defaultValue) {
        // Only this reader checks for a null object. A value that is present but not numeric also
        // gives defaultValue through optDouble.
        if (jsonObject != null && !jsonObject.isNull(name)) {
            return jsonObject.optDouble(name, defaultValue);
        }
        return defaultValue;
    }

    public static int optIntOrMinusOne(final JSONObject jsonObject, final String name) {
        if (jsonObject.isNull(name)) {
            return -1;
        } else {
            // A stored -1 looks the same as a missing key, and a non-numeric value also gives -1.
            return jsonObject.optInt(name, -1);
        }
    }

    public static int optIntOrDefault(final JSONObject jsonObject, final String name, int defaultValue) {
        if (jsonObject.isNull(name)) {
            return defaultValue;
        } else {
            return jsonObject.optInt(name, defaultValue);
        }
    }

    public static JSONArray optJSONArrayOrDefault(final JSONObject jsonObject, final String name, JSONArray defaultValue) {
        if (jsonObject.isNull(name)) {
            return defaultValue;
        } else {
            JSONArray arr = jsonObject.optJSONArray(name);
            // A value that exists but is not an array also gives defaultValue.
            return arr != null ? arr : defaultValue;
        }
    }

    public static JSONObject optJSONObjectOrNull(final JSONObject jsonObject, final String name) {
        if (jsonObject.isNull(name)) {
            return null;
        } else {
            return jsonObject.optJSONObject(name);
        }
    }

    public static long optLongOrMinusOne(final JSONObject jsonObject, final String name) {
        if (jsonObject.isNull(name)) {
            return -1;
        } else {
            return jsonObject.optLong(name, -1);
        }
    }

    public static String optStringOrNull(final JSONObject jsonObject, final String name) {
        if (jsonObject.isNull(name)) {
            return null;
        } else {
            // A present non-string value comes back converted, so the number 5 gives the string 5.
            return jsonObject.optString(name, null);
        }
    }

    @SneakyThrows
    public static void addStringsTo(final List<String> list,
                                    final JSONObject jsonObject, final String name) {

        final JSONArray arr = jsonObject.optJSONArray(name);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
        }
    }
}
