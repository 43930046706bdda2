/*
 * Declares the two calls that build Google Mobile Ads request objects for an ad format: one takes
 * an AdConfig2, one does not.
 */
package app.navigation2;

import adconfig.AdConfig2;

public interface AdLoaderFactory {
    com.google.android.gms.ads.admanager.AdManagerAdRequest createLoader(String format, AdConfig2 adConfig, boolean cacheView);
    com.google.android.gms.ads.AdRequest createCache(String format, boolean cacheView);
}
