package ads;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra key/values a config resolver adds to an ad unit's requests (the device uuid, ...).
 */
public class RequestParams {
  private final Map<String, String> params = new LinkedHashMap<>();

  public static RequestParams create() {
    return new RequestParams();
  }

  public RequestParams put(String key, String value) {
    if (key != null && value != null) {
      params.put(key, value);
    }
    return this;
  }

  public Map<String, String> getParams() {
    return params;
  }
}
