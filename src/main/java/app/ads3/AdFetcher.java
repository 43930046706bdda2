/*
 * Builds a query for the bid server from an AdRequest and the AdSettings2 singleton, sends it
 * asynchronously on a shared OkHttp client, and parses the body into a TargetingConfig. Call load
 * before fetch. The callback field is read only when a result runs on the main looper, so a
 * callback set or replaced after fetch still gets that result. If no callback is set, the result
 * is dropped.
 */
package app.ads3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import app.net.BackendRedirect;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the header-bidding server for a video bid and hands the answer's targeting to the
 * callback on the main thread. The request carries the publisher, profile and ad unit, the player
 * size, the show keywords and AdSettings2's custom parameters and app info.
 */
public class AdFetcher {

    /** The bidding server; a setting can point it elsewhere. */
    public static String bidUrl = "https://bid.example/openwrap/video/json";

    /**
     * A single static client built after BackendRedirect.install has adjusted the builder, so
     * every instance shares its connection pool.
     */
    private static final OkHttpClient client = BackendRedirect.install(new OkHttpClient.Builder()).build();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdRequestCallback callback;

    public AdFetcher(Context context) {
        // The application context supplies the package name that is sent as bundle.
        this.context = context.getApplicationContext();
    }

    public void load(AdRequestCallback callback) {
        this.callback = callback;
    }

    public void fetch(AdRequest request) {
        // HttpUrl.get throws IllegalArgumentException for a bidUrl that is not a valid http or
        // https url, so a bad setting fails here on the caller's thread.
        HttpUrl.Builder url = HttpUrl.get(bidUrl).newBuilder()
                .addQueryParameter("pubId", request.getPubId())
                .addQueryParameter("profId", String.valueOf(request.getProfileId()))
                .addQueryParameter("adUnitId", request.getAdUnitId())
                .addQueryParameter("bundle", context.getPackageName());
        if (request.getSize() != null) {
            // A 1920 by 1080 player gives size=1920x1080.
            url.addQueryParameter("size", request.getSize().getWidth() + "x" + request.getSize().getHeight());
        }
        if (request.getShowInfo() != null) {
            url.addQueryParameter("keywords", request.getShowInfo().toString());
        }
        AdSettings2 settings = AdSettings2.getInstance();
        url.addQueryParameter("linearity", String.valueOf(settings.getLinearity().getCode()));
        Map<String, String> custom = settings.getCustomParams();
        if (custom != null) {
            for (Map.Entry<String, String> e : custom.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        // Unset fields of the app info still add their parameter names, with no value.
        if (settings.getCacheMode() != null) {
            url.addQueryParameter("siteUrl", settings.getCacheMode().getSiteUrl());
            url.addQueryParameter("cat", settings.getCacheMode().getCategory());
            url.addQueryParameter("storeUrl", settings.getCacheMode().getStoreUrl());
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failures report code -1. String.valueOf turns a null message into the
                // text "null".
                deliverError(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Try-with-resources closes the body on every path, including the early return and
                // parse errors.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliverError(response.code(), response.message());
                        return;
                    }
                    // The whole body is read on OkHttp's background thread; only the parsed JSON
                    // is handed to the main thread.
                    JSONObject json = new JSONObject(body.string());
                    mainHandler.post(() -> {
                        if (callback != null) callback.onSuccess(new TargetingConfig(json));
                    });
                } catch (Exception e) {
                    // Code -2 marks a body that could not be read or parsed as JSON.
                    deliverError(-2, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void deliverError(int code, String message) {
        // Errors are posted like successes, so callbacks always run on the main thread after fetch
        // has returned.
        mainHandler.post(() -> {
            if (callback != null) callback.onError(code, message);
        });
    }
}
