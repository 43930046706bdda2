package json.compare;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public final class JsonUtils {

    private static Integer ONE = new Integer(1);

    public static Set<String> keysOf(JSONObject jsonObject) {
        // A TreeSet returns keys in sorted order, so the comparator visits fields in the same
        // order every time.
        Set<String> keys = new TreeSet<String>();
        for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
            keys.add(iterator.next().toString());
        }
        return keys;
    }

    /**
     * Root path "" with key "a" gives "a"; path "a" with key "b" gives "a.b".
     */
    public static String joinPath(String path, String key) {
        if ("".equals(path)) {
            return key;
        } else {
            return path + "." + key;
        }
    }
}
