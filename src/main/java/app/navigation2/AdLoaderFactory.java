package app.navigation2;

import adconfig.AdConfig2;

/**
 * Builds the loader and the cache for one ad format. The same cacheView flag goes to both.
 */
public interface AdLoaderFactory {
    adload.Loader createLoader(String format, AdConfig2 adConfig, boolean cacheView);
    adcache.Cache createCache(String format, boolean cacheView);
}
