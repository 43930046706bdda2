package ads.extras;

import org.json.JSONObject;

/**
 * Chooses a display filter from an ad's extras JSON.
 */
public final class AdFilterFactory {
    // Makes sure the filter interface is initialized together with this class.
    static {
        AdFilter filter = AdFilter.notificationFilter;
    }

    public static AdFilter select(JSONObject extras) {
        // Null extras, or no true isNotification flag, means no filter.
        if (extras == null) {
            return null;
        }
        return extras.optBoolean("isNotification", false) ? AdFilter.notificationFilter : null;
    }
}
