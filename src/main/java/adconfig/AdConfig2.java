package adconfig;

import java.util.Map;

/**
 * The configuration an ad placement is loaded with: its custom targeting params and the version
 * of the config they came from. Loaders compare configs with equals() to skip reloading on an
 * unchanged one.
 */
public interface AdConfig2 {
  /** Custom targeting key/values added to each ad request. */
  Map<String, String> getParams();

  int getVersion();

  /**
   * What a cached ad does when this config arrives: 0 clears the cache, 1 resets the ads, 3
   * clears the ads of the current category; any other value keeps them.
   */
  default int getAction() {
    return -1;
  }
}
