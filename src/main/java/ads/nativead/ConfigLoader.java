package ads.nativead;

import ads.config.AdConfig;

/**
 * Returns the AdConfig for an ad unit id; implementations define forceRefresh.
 */
public interface ConfigLoader {
    AdConfig loadConfig(String adUnitId, boolean forceRefresh);
}
