package adparams;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * Changes an Ad Manager request builder before the ad config's and the extras' params are added.
 */
public interface RequestModifier {
    void modify(AdManagerAdRequest.Builder builder);
}
