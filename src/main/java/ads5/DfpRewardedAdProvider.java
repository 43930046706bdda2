/*
 * Adapts a DFP interstitial factory into a rewarded-ad provider. The constructor looks up the
 * "DFPInterstitial" factory and wraps the request adapter so that every bundle it hands out
 * carries skip_cache_check. createAd reshapes one ad entry into a single-ad config and builds an
 * interstitial from it under a "DFPInterstitial" deep link. It then wraps that interstitial's
 * current Ad2 response as a RewardedAd.
 */
package ads5;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.core2.AdCreator;
import ads.core2.AdProviderFactory;
import ads.core2.AppContextProvider;
import ads.core2.ContextDelegate;
import ads.extras.ExtendedAd;
import ads.interstitial.AppStartInterstitial;
import ads.nativead.NativeAd;
import ads2.Ad2;
import app.navigation2.DeepLink2;
import app.navigation2.DeepLinkUtils;
import app.navigation2.SimpleDeepLink;

public class DfpRewardedAdProvider extends RewardedAdProvider {
    private final AdCreator<?> interstitialFactory;
    private final AppContextProvider requestAdapter;
    private final String providerType;

    public DfpRewardedAdProvider(AdProviderFactory factory, AppContextProvider requestAdapter, String type) {
        this.interstitialFactory = factory == null ? null : factory.getAdFactory("DFPInterstitial");
        this.requestAdapter = new ContextDelegate(requestAdapter) {
            @Override
            public Bundle getBundle(String adPlacementType) {
                Bundle bundle = super.getBundle(adPlacementType);
                // The flag is added on top of whatever the wrapped adapter's bundle already holds,
                // for each placement type asked for.
                bundle.putBoolean("skip_cache_check", true);
                return bundle;
            }
        };
        this.providerType = type;
    }

    /**
     * Builds {"enable": 1 or 0, "ads": [provider]}, the same shape that RewardedAdFactory reads at
     * placement level. For example, an entry with "enable": true gives "enable": 1, and a missing
     * or non-boolean flag gives 0. Each put is caught on its own, so a failed step leaves the
     * others in place.
     */
    private JSONObject wrapInAdsConfig(JSONObject provider) {
        JSONObject config = new JSONObject();
        try {
            config.putOpt("enable", provider.optBoolean("enable", false) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray adsConfig = new JSONArray();
        try {
            adsConfig.put(0, provider);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            config.putOpt("ads", adsConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }

    @Override
    public RewardedAd createAd(Context context, RewardedAdProvider provider, String placementId, JSONObject config, DeepLink2 request) {
        // Without a "DFPInterstitial" factory every call returns null. RewardedAdFactory then
        // skips the entry.
        if (interstitialFactory == null || requestAdapter == null) {
            return null;
        }
        Uri uri = DeepLinkUtils.getUriOrEmpty(request);
        JSONObject ads = wrapInAdsConfig(config);
        ExtendedAd ad = interstitialFactory.build(new SimpleDeepLink("DFPInterstitial", uri, ads), requestAdapter);
        // Anything other than an AppStartInterstitial, null included, yields no ad. So does a
        // current response that is not an Ad2.
        if (!(ad instanceof AppStartInterstitial)) {
            return null;
        }
        NativeAd response = ((AppStartInterstitial) ad).getCurrentResponse();
        return response instanceof Ad2 ? new RewardedAdWrapper((Ad2) response, request) : null;
    }

    @Override
    public String getType() {
        return providerType;
    }
}
