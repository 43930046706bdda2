/*
 * Static helpers build one node of a JSON rect tree at a time: create makes the node with
 * converted coordinates, the put methods add a root marker, an ad id, a reason or a child, and
 * isDuplicate compares two finished trees by their text. The density that create divides by is
 * static state set by init, so rects built before init keep pixel values. Each JSONException is
 * printed and swallowed, so callers still hold their object, possibly without the key.
 */
package app.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON rects of the viewability tree: {x, y, width, height} in dp once init has read
 * the screen density (pixels before), children under "childViews".
 */
public final class RectJsonFactory {
    /**
     * Pixels per dp, shared by all calls; at the default 1 toDp returns values unchanged.
     */
    private static float density = 1f;

    private RectJsonFactory() {
    }

    public static void init(Context context) {
        // A null context keeps whatever density was read before.
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
    }

    private static int toDp(int px) {
        // Rounds to the nearest dp: at density 2.0, 300 px gives 150 and 301 px gives 151 (150.5
        // rounds up); a zero or negative density returns px as is, so nothing divides by zero.
        return density <= 0f ? px : Math.round(px / density);
    }

    public static JSONObject create(int x, int y, int width, int height) {
        JSONObject rect = new JSONObject();
        try {
            rect.put("x", toDp(x));
            rect.put("y", toDp(y));
            rect.put("width", toDp(width));
            rect.put("height", toDp(height));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rect;
    }

    public static void putSignalRoot(JSONObject rect) {
        try {
            rect.put("isRoot", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putAdId(JSONObject rect, String adId) {
        try {
            rect.put("adId", adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putError(JSONObject rect, String error) {
        try {
            rect.put("notVisibleReason", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putChild(JSONObject parent, JSONObject child) {
        try {
            // optJSONArray yields null when the key is absent or holds a non-array, so the first
            // child creates the list and later children append to it in call order.
            JSONArray children = parent.optJSONArray("childViews");
            if (children == null) {
                children = new JSONArray();
                parent.put("childViews", children);
            }
            children.put(child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when both trees are present and hold the same content.
     */
    public static boolean isDuplicate(JSONObject a, JSONObject b) {
        // A null on either side is never a duplicate; otherwise the serialized text decides, not
        // object identity.
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
