/*
 * Converts a JSON object into a plain Map<String, Object> tree for Gson. deserialize checks that
 * the root is an object, readObject builds one map per object, and read recurses into nested
 * objects and arrays. read turns each primitive into a Boolean, Long, Double or String.
 */
package adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Gson adapters for untyped maps. */
public final class MapTypeAdapters {
    private MapTypeAdapters() {
    }

    /**
     * Reads a JSON object into a Map<String, Object> whose whole numbers come back as Long (Gson's
     * own reading makes every number a Double), so stored event values keep their types.
     */
    public static class MapFactory implements JsonDeserializer<Map<String, Object>> {
        @Override
        public Map<String, Object> deserialize(JsonElement json, Type typeOfT,
                                               JsonDeserializationContext context) throws JsonParseException {
            // Arrays, primitives and JSON null at the root are rejected here, so callers get
            // either a map or an exception.
            if (!json.isJsonObject()) {
                throw new JsonParseException("not a JSON object: " + json);
            }
            return readObject(json.getAsJsonObject());
        }

        private static Map<String, Object> readObject(JsonObject object) {
            // LinkedHashMap keeps the keys in the order the JSON object lists them.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(entry.getKey(), read(entry.getValue()));
            }
            return map;
        }

        private static Object read(JsonElement element) {
            // A JSON null becomes a Java null, so its key stays in the parent map with a null
            // value.
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (element.isJsonObject()) {
                return readObject(element.getAsJsonObject());
            }
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                List<Object> list = new ArrayList<>(array.size());
                for (JsonElement item : array) {
                    list.add(read(item));
                }
                return list;
            }
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                double d = primitive.getAsDouble();
                // Only whole, finite values under the bound are read as Long: 3.0 gives 3L, while
                // 2.5 and 1e20 stay Double.
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15) {
                    return primitive.getAsLong();
                }
                return d;
            }
            // Any primitive left at this point is a string, and its text is returned.
            return primitive.getAsString();
        }
    }
}
