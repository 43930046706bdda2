package ads6;

import org.json.JSONObject;

/**
 * Amazon Publisher Services bidding settings from the ad config's "apsConfig" object; a null JSON
 * leaves it disabled. The timeout is the parent config's mediation timeout.
 */
public class APSConfig {
    private final JSONObject json;
    private final boolean enabled;
    private final long timeoutMilli;

    public APSConfig(JSONObject jsonObject, long mediaTimeoutMilli) {
        this.json = jsonObject;
        this.enabled = jsonObject != null && jsonObject.optBoolean("enable", false);
        this.timeoutMilli = mediaTimeoutMilli;
    }
}
