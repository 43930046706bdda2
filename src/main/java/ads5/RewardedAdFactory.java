/*
 * Turns a placement deep link into a RewardedAdPlacement. create takes the placement id from the
 * URI's last path segment and the config from the link's extras, then sets the enabled and preload
 * flags. It then fills the placement with one RewardedAd per usable entry of the "ads" array, each
 * built by the provider registered for that entry's "type".
 */
package ads5;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.nativead.NativeAd;
import app.navigation2.DeepLink2;
import ad.loader2.RequestSink;

public class RewardedAdFactory {
    private static Map<String, RewardedAdPlacement> cache = new HashMap<>();

    public static RewardedAdPlacement create(Context context, DeepLink2 request, RequestSink requestSink) {
        JSONObject config = request.getExtras();
        String id = request.getUri().getLastPathSegment();
        if (config == null || id == null) {
            return null;
        }
        RewardedAdPlacement ad = RewardedAdPlacement.create(id, config, request, requestSink);
        // The flags are set before any ads are added. If loadAds throws a JSONException, it is
        // caught and the placement comes back with no ads, so its load() returns false.
        ad.setEnabled(isEnabled(config));
        ad.setPreload(config.optBoolean("preload", false));
        try {
            List<RewardedAd> ads = loadAds(context, config, request);
            ad.addAds(ads);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ad;
    }

    private static boolean isEnabled(JSONObject config) {
        if (config == null) {
            return false;
        }

        // Only the text "1" enables the placement. A boolean true reads as "true" and leaves the
        // placement disabled.
        return "1".equalsIgnoreCase(config.optString("enable"));
    }

    private static List<RewardedAd> loadAds(Context context, JSONObject config, DeepLink2 request)
            throws JSONException {
        LinkedList<RewardedAd> ads = new LinkedList<>();
        JSONArray adsArray = config.optJSONArray("ads");
        if (adsArray == null || adsArray.length() <= 0) {
            throw new JSONException("no config ads for rewarded video");
        }

        int ttlSeconds = getValiditySeconds(config);
        for (int index = 0; index < adsArray.length(); index++) {
            JSONObject conf = adsArray.optJSONObject(index);
            if (conf == null) {
                continue;
            }

            // Entries without "enable": true are skipped. So are entries with an empty id or type,
            // and entries whose type has no registered provider.
            if (!conf.optBoolean("enable")) {
                continue;
            }

            String id = conf.optString("id");
            String type = conf.optString("type");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                continue;
            }

            RewardedAdProvider provider = RewardedAdProvider.getProvider(type);
            if (provider == null) {
                continue;
            }

            NativeAd ad = provider.createAd(context, provider, id, conf, request);
            // A null from the provider skips the entry. Any other non-rewarded ad aborts the whole
            // load with a RuntimeException, which create() does not catch.
            if (ad == null) {
                continue;
            }
            if (!(ad instanceof RewardedAd)) {
                throw new RuntimeException(type + " type error.");
            }
            // Passes the validity in milliseconds: the default 3600 seconds gives 3,600,000.
            // Values above 2,147,483 seconds overflow the int.
            ad.setIndex(ttlSeconds * 1000);
            ads.add((RewardedAd) ad);
        }

        return ads;
    }

    private static int getValiditySeconds(JSONObject config) {
        try {
            // A numeric value is read as its text, so 60 gives "60". Values such as "1.5" or "abc"
            // fall back to 3600.
            String seconds = config.optString("periodOfValiditySeconds", "3600");
            return Integer.parseInt(seconds);
        } catch (NumberFormatException e) {
            return 3600;
        }
    }
}
