package ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ads.data.Offer;
import app.net.HttpCall;
import app.net.HttpClient;

/**
 * Loads house offers: a GET on the offer URL with the placement type and ad id, whose JSON body is
 * the offer. One loader serves the whole process, whatever
 * context asks for it first.
 */
public final class AdLoader {
    private static volatile AdLoader instance;

    /** Exactly one of the two is called per load, with the ad id the load was asked for. */
    public interface LoadListener {
        void onError(String adId, int errorId, String errorMessage);

        void onSuccess(String adId, Offer offer);
    }

    private AdLoader() {
    }

    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * An unusable URL and an empty body both fail with code 1; HTTP failures pass their code.
     */
    public void loadAd(String url, String type, final String adId, final LoadListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("id", adId);
        HttpCall call = HttpClient.get(url, params, JSONObject.class, new HttpClient.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                Offer offer = Offer.fromJson(json, adId);
                if (offer == null) {
                    listener.onError(adId, 1, "empty offer");
                } else {
                    listener.onSuccess(adId, offer);
                }
            }

            @Override
            public void onFailure(int code, String message, String rawData) {
                listener.onError(adId, code, message);
            }

            @Override
            public JSONObject transform(JSONObject json) {
                return json;
            }
        });
        if (call == null) {
            listener.onError(adId, 1, "illegal url " + url);
        }
    }
}
