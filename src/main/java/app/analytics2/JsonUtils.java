/*
 * Turns a string array into a JSONArray in order, giving an empty array for null or empty input.
 */
package app.analytics2;

import org.json.JSONArray;

public class JsonUtils {
    public static JSONArray toJsonArray(String[] strings){
        JSONArray array = new JSONArray();
        if (strings != null && strings.length > 0) {
            for (String string : strings) {
                array.put(string);
            }
        }
        return array;
    }
}
