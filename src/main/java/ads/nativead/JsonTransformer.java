/*
 * Single-method contract that turns one JSONObject into another.
 */
package ads.nativead;

import org.json.JSONObject;

public interface JsonTransformer {
    JSONObject transform(JSONObject inputJson);
}
