/*
 * Contract for any source that supplies a string-to-string parameter map.
 */
package app.ads;

import java.util.Map;

public interface ParamsProvider {
    Map<String, String> getParams();
}
