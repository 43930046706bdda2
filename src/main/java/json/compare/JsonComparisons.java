/*
 * Static entry points. compare uses a fresh JsonComparatorImpl on each call, while compareWith
 * lets the caller supply any JsonComparator.
 */
package json.compare;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonComparisons {


    public static boolean compare(JSONObject expected, JSONObject actual) throws JSONException {
        return compareWith(expected, actual, defaultComparator());

    }

    public static boolean compareWith(JSONObject expected, JSONObject actual, JsonComparator comparator)
            throws JSONException {
        return comparator.compare(expected, actual);
    }

    private static JsonComparator defaultComparator() {
        return new JsonComparatorImpl();
    }

}
