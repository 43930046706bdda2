/*
 * Tests the config value readers: a JSON object wrapped together with a map, where the keys of
 * both are visible and the JSON value wins on a clash, and JsonValue's typed getters with their
 * fallbacks for null content.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.config.ConfigValues;
import app.config.Response;
import app.config.TypedValue;
import json2.JsonValue;

public class ConfigValuesTest {

    @Test
    public void jsonWinsOverTheMapAndValuesReadTyped() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("ttl", 99L);
        map.put("onlyInMap", "m");
        // ttl is present in both sources, so reading 5 rather than the map's 99 shows that the
        // JSON takes precedence.
        ConfigValues values = JsonMapWrapper.Companion.wrapJsonAndMap(new JSONObject("{\"ttl\":5,\"flag\":true}"), map);

        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("ttl", "flag", "onlyInMap")), values.getKeys());
        Response ttl = values.get("ttl");
        assertEquals("5", ttl.getString());
        assertEquals(Long.valueOf(5), ttl.asValues().getLong());
        assertEquals("m", values.get("onlyInMap").asString());
        assertEquals(Boolean.TRUE, values.getResponse("flag").asValues().getBoolean());
        assertNull(values.get("missing"));
        // getString gives the JSON text alone, so the map-only key does not appear in it.
        assertEquals("{\"ttl\":5,\"flag\":true}", values.getString());
    }

    @Test
    public void jsonValueReadsAndFallbacks() {
        JsonValue number = new JsonValue(12.5);
        assertEquals(12L, (long) number.getLong());
        assertEquals(12.5, number.asDouble(0), 0);
        // A JsonValue over null reads as an empty string and returns whatever default asBoolean
        // and asDouble are given.
        JsonValue missing = new JsonValue(null);
        assertEquals("", missing.getString());
        assertTrue(missing.asBoolean(true));
        assertEquals(3.0, missing.asDouble(3.0), 0);
        assertEquals("true", new JsonValue(true).getType().asString());
        assertFalse(TypedValue.Validator.isValid("  "));
    }
}
