package ads.nativead;

import com.google.android.gms.ads.AdRequest;

/**
 * Returns the ad request for an ad unit id; implementations define forceRefresh.
 */
public interface ConfigLoader {
    AdRequest loadConfig(String adUnitId, boolean forceRefresh);
}
