/*
 * Exercises JsonComparisons.compare, which tells whether two JSON objects hold the same structure,
 * and compareWith, which runs the same walk through a supplied JsonComparator. The cases show
 * numbers compared by value across int and double, key order ignored, array order kept, and extra
 * or missing keys and elements counted as differences.
 */
package json.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class JsonComparisonsTest {

    @Test
    public void equalStructuresCompareEqualAndDifferencesDoNot() throws Exception {
        JSONObject a = new JSONObject("{\"n\":1,\"list\":[1,{\"k\":\"v\"}]}");
        // 1 and 1.0 match and key order is ignored, yet the string "1" differs from the number 1.
        assertTrue(JsonComparisons.compare(a, new JSONObject("{\"list\":[1.0,{\"k\":\"v\"}],\"n\":1.0}")));
        assertFalse(JsonComparisons.compare(a, new JSONObject("{\"n\":\"1\",\"list\":[1,{\"k\":\"v\"}]}")));
        assertFalse(JsonComparisons.compare(a, new JSONObject("{\"n\":1,\"list\":[{\"k\":\"v\"},1]}")));
        assertFalse(JsonComparisons.compare(a, new JSONObject("{\"n\":1,\"list\":[1,{\"k\":\"v\"}],\"x\":0}")));
    }

    @Test
    public void missingKeyAndShorterArrayAreDifferences() throws Exception {
        assertFalse(JsonComparisons.compare(new JSONObject("{\"a\":1,\"b\":2}"), new JSONObject("{\"a\":1}")));
        assertFalse(JsonComparisons.compare(new JSONObject("{\"l\":[1,2]}"), new JSONObject("{\"l\":[1]}")));
    }

    /** The comparator hands each value's path down, so a subclass can name the first difference. */
    @Test
    public void compareWithNamesTheFirstDifferencesPath() throws Exception {
        final String[] first = new String[1];
        // Records only the first path whose values differ and returns the super result unchanged,
        // so the comparison itself behaves as usual; for the objects below that path is list[1].k.
        JsonComparator recording = new JsonComparatorImpl() {
            @Override
            public boolean compareValues(String path, Object j1, Object j2) throws JSONException {
                boolean same = super.compareValues(path, j1, j2);
                if (!same && first[0] == null) {
                    first[0] = path;
                }
                return same;
            }
        };
        JSONObject expected = new JSONObject("{\"n\":1,\"list\":[1,{\"k\":\"v\"}]}");
        JSONObject actual = new JSONObject("{\"n\":1,\"list\":[1,{\"k\":\"w\"}]}");
        assertFalse(JsonComparisons.compareWith(expected, actual, recording));
        assertEquals("list[1].k", first[0]);
    }
}
