/*
 * Turns a JSON object into a parsed result; AdSetConfig implements it for AdDataStore.
 */
package ads6;

import org.json.JSONObject;

public interface AdParser {
    Object parse(JSONObject json);
}
