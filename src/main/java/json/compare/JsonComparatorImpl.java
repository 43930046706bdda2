/*
 * Compares two JSON objects recursively. Objects must have the same key sets with matching values,
 * and arrays the same length with matching elements in order. Numbers must be equal as doubles,
 * and other values must share a class and be equal. A dotted path is built at each level and
 * passed down the recursion.
 */
package json.compare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonComparatorImpl implements JsonComparator {

    @Override
    public final boolean compare(JSONObject json1, JSONObject json2) throws JSONException {
        return compareObjects("", json1, json2);
    }

    protected boolean numbersDiffer(Object a, Object b) {
        // Both are compared as doubles, so 1 and 1.0 match, and longs above 2^53 may round to the
        // same double.
        return ((Number) a).doubleValue() != ((Number) b).doubleValue();
    }

    protected boolean bothNumbers(Object j1, Object j2) {
        return j1 instanceof Number && j2 instanceof Number;
    }

    /**
     * Checks the reverse direction: every key of the second object must also exist in the first.
     */
    protected boolean containsAllKeys(String path, JSONObject expected, JSONObject actual) {
        for (String key : JsonUtils.keysOf(actual)) {
            if (!expected.has(key)) {
                return false;
            }
        }
        return true;
    }

    protected boolean compareFields(String path, JSONObject first, JSONObject second) throws JSONException {
        for (String key : JsonUtils.keysOf(first)) {
            Object expectedValue = first.get(key);
            if (second.has(key)) {

                Object actualValue = second.get(key);
                if (compareValues(JsonUtils.joinPath(path, key), expectedValue, actualValue)) {
                    continue;
                }
            }
            return false;
        }
        return true;
    }


    public boolean compareArrays(String path, JSONArray expected, JSONArray actual) throws JSONException {
        if (expected.length() != actual.length()) {
            return false;
        }
        if (expected.length() != 0) {
            return compareArrayElements(path, expected, actual);
        }
        return true;
    }

    protected boolean compareArrayElements(String path, JSONArray expected, JSONArray actual) throws JSONException {
        for (int i = 0; i < expected.length(); i++) {
            Object expectedElement = expected.get(i);
            Object actualElement = actual.get(i);
            // Elements are paired by index, so [1,2] against [2,1] fails.
            if (!compareValues(path + "[" + i + "]", expectedElement, actualElement)) {
                return false;
            }
        }
        return true;
    }

    public boolean compareObjects(String path, JSONObject j1, JSONObject j2) throws JSONException {

        // Both checks run, and together they demand equal key sets: compareFields covers the first
        // object's keys, containsAllKeys the second's.
        boolean fieldsMatch = compareFields(path, j1, j2);
        boolean noExtraKeys = containsAllKeys(path, j1, j2);
        return fieldsMatch && noExtraKeys;
    }

    public boolean compareValues(String path, Object j1, Object j2) throws JSONException {
        if (bothNumbers(j1, j2)) {
            return !numbersDiffer(j1, j2);
        }
        // The second value's class must be the first's or extend it; a String against a Boolean
        // fails. JSON null arrives as JSONObject.NULL, which equals itself.
        if (j1.getClass().isAssignableFrom(j2.getClass())) {
            if (j1 instanceof JSONArray) {
                return compareArrays(path, (JSONArray) j1, (JSONArray) j2);
            } else if (j1 instanceof JSONObject) {
                return compareObjects(path, (JSONObject) j1, (JSONObject) j2);
            } else if (!j1.equals(j2)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
