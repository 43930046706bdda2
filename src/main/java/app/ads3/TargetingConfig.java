/*
 * Wraps a JSON object and returns its "targeting" child, or null when that key is absent or is not
 * an object.
 */
package app.ads3;

import org.json.JSONObject;

public class TargetingConfig {

    private JSONObject json;

    public TargetingConfig(JSONObject json) {
        this.json = json;
    }

    public JSONObject getTargeting() {
        return this.json.optJSONObject("targeting");
    }
}
