package ads.sdk;

import org.json.JSONObject;

import ads.nativead.NativeAd;

/**
 * Callbacks of the ad SDK session: ad loads, remote ad config responses and updates, errors and
 * unexpected ads. The app hands one to the session's config builder.
 */
public interface AdEventListener {
    void onAdLoaded(NativeAd ad);

    void onRemoteConfigResponse(JSONObject config);

    void onRemoteConfigUpdated(JSONObject config);

    void onError(Throwable throwable);

    void onUnexpectedAd(String message);

    void onAdLoadAttempted(NativeAd ad);
}
