/*
 * Decides whether two JSON objects match; JSON read errors reach callers.
 */
package json.compare;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonComparator {

    boolean compare(JSONObject expected, JSONObject actual) throws JSONException;
}
