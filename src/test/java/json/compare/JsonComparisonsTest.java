package json.compare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JsonComparisonsTest {

    @Test
    public void equalStructuresCompareEqualAndDifferencesDoNot() throws Exception {
        JSONObject a = new JSONObject("{\"n\":1,\"list\":[1,{\"k\":\"v\"}]}");
        assertTrue(JsonComparisons.compare(a, new JSONObject("{\"list\":[1.0,{\"k\":\"v\"}],\"n\":1.0}")));
        assertFalse(JsonComparisons.compare(a, new JSONObject("{\"n\":\"1\",\"list\":[1,{\"k\":\"v\"}]}")));
        assertFalse(JsonComparisons.compare(a, new JSONObject("{\"n\":1,\"list\":[{\"k\":\"v\"},1]}")));
        assertFalse(JsonComparisons.compare(a, new JSONObject("{\"n\":1,\"list\":[1,{\"k\":\"v\"}],\"x\":0}")));
    }
}
