/*
 * Lets a caller replace an object's extras with a string-keyed map of values.
 */
package ads.extras;

import java.util.Map;

public interface ExtrasSetter {
    void setExtras(Map<String, Object> map);
}
