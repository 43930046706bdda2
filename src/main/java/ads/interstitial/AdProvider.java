package ads.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ads2.AbstractAd;
import ads2.DfpInterstitial;

import org.json.JSONObject;

import app.navigation2.DeepLink2;

/**
 * AdProvider is an abstract which creates actual Ad object.
 */
public abstract class AdProvider {
    
    /**
     * Key for the provider.
     */
    public abstract String getKey();

    /**
     * Factory
     * @return Actual ad created via the factory
     */
    public abstract AbstractAd createAd(Context context, String tag, String adUnit, Bundle extras, JSONObject params, DeepLink2 deepLink);

    /**
     * Static map which maintains list of registered providers
     */
    private static Map<String, AdProvider> providers = new HashMap<>();
    
    /**
     * Check if the provider corresponding to key is registered.
     */
    public static boolean isRegistered(String key) {
        // Null and empty keys are never stored by registerProvider, so they answer false without a
        // map lookup.
        if (TextUtils.isEmpty(key)) return false;
        return providers.containsKey(key);
    }
    
    /**
     * Returns the provider. Returns null if provider not registered.
     */
    public static AdProvider getProvider(String key) {
        // Unknown keys return null. A later registration under the same key replaces what this
        // returns.
        return providers.get(key);
    }
    
    /**
     * Register the provider with its key.
     */
    public static void registerProvider(AdProvider provider) {
        // A null provider or empty key is ignored silently. A provider whose key is already
        // present replaces the earlier one.
        if (provider == null || TextUtils.isEmpty(provider.getKey())) return;
        providers.put(provider.getKey(), provider);
    }
    
    /******************************************************
     * Implementation of Providers
     */

    /**
     * DFP Interstitial
     */
    public static class DfpInterstitialProvider extends AdProvider {

        @Override
        public String getKey() {
            // This is the key the provider is stored and looked up under. Callers must pass
            // exactly this string.
            return "DFPInterstitial";
        }

        @Override
        public AbstractAd createAd(Context context, String tag, String adUnit, Bundle extras, JSONObject params, DeepLink2 deepLink) {
            return new DfpInterstitial(context, tag, adUnit, extras, params, deepLink);
        }
        
    } // DfpInterstitialProvider

}
