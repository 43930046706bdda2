// Part of the Google Mobile Ads stand-in (the SDK is not served by any registry); no counterpart in the SDK.
// An ad unit that is an http(s) URL names the ad on the local backend: it is fetched with a plain GET and its
// JSON body is the ad (headline, body, callToAction, advertiser, store, price, starRating, icon, images[],
// clickUrl, formatId, assets{}, imageAssets{}, video, rewardType, rewardAmount). Any other ad unit, an empty
// answer or an HTTP error is "no fill". No ad network is contacted.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdContent {
    public static final String DOMAIN = "com.google.android.gms.ads";

    public interface Callback {
        void onLoaded(AdContent content);

        void onFailed(LoadAdError error);
    }

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String adUnitId;
    public final JSONObject json;
    private final Map<String, Drawable> images = new HashMap<>();
    private AdListener listener;
    private FullScreenContentCallback fullScreenCallback;
    private boolean impressed;
    private boolean shown;

    private AdContent(String adUnitId, JSONObject json) {
        this.adUnitId = adUnitId;
        this.json = json;
    }

    /** Fetches the ad that adUnitId names off the main thread and answers on the main thread. */
    public static void load(final String adUnitId, final AdRequest request, final Callback callback) {
        if (adUnitId == null || !(adUnitId.startsWith("http://") || adUnitId.startsWith("https://"))) {
            MAIN.post(() -> callback.onFailed(noFill()));
            return;
        }
        IO.execute(() -> {
            AdContent content = null;
            LoadAdError error;
            try {
                byte[] body = get(adUnitId);
                if (body == null || body.length == 0) {
                    error = noFill();
                } else {
                    content = new AdContent(adUnitId, new JSONObject(new String(body, "UTF-8")));
                    content.fetchImages();
                    error = null;
                }
            } catch (JSONException e) {
                error = new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Invalid ad response: " + e.getMessage(), DOMAIN);
            } catch (IOException e) {
                error = new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error: " + e.getMessage(), DOMAIN);
            }
            final AdContent loaded = content;
            final LoadAdError failure = error;
            MAIN.post(() -> {
                if (loaded != null) callback.onLoaded(loaded);
                else callback.onFailed(failure);
            });
        });
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }

    /** GET; null for an HTTP error status (answered as no fill). */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            if (c.getResponseCode() / 100 != 2) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    private void fetchImages() {
        fetchImage(json.optString("icon", null));
        JSONArray list = json.optJSONArray("images");
        for (int i = 0; list != null && i < list.length(); i++) fetchImage(list.optString(i, null));
        JSONObject assets = json.optJSONObject("imageAssets");
        if (assets != null) {
            for (Iterator<String> it = assets.keys(); it.hasNext(); ) fetchImage(assets.optString(it.next(), null));
        }
    }

    private void fetchImage(String url) {
        if (url == null || url.isEmpty() || images.containsKey(url)) return;
        try {
            byte[] bytes = get(url);
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) images.put(url, new BitmapDrawable(null, bitmap));
        } catch (IOException ignored) {
            // an image that can't be had is left out, as the SDK leaves out an asset it can't load
        }
    }

    public String text(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public Drawable image(String url) {
        return url == null ? null : images.get(url);
    }

    public void setListener(AdListener listener) { this.listener = listener; }

    public AdListener getListener() { return listener; }

    public void setFullScreenCallback(FullScreenContentCallback callback) { fullScreenCallback = callback; }

    public FullScreenContentCallback getFullScreenCallback() { return fullScreenCallback; }

    /** Reports the impression once. */
    public void recordImpression() {
        if (impressed) return;
        impressed = true;
        if (listener != null) listener.onAdImpression();
        if (fullScreenCallback != null) fullScreenCallback.onAdImpression();
    }

    /** Reports the click and opens the ad's click-through URL, if it has one. */
    public void performClick(Context context) {
        if (listener != null) {
            listener.onAdClicked();
            listener.onAdOpened();
        }
        if (fullScreenCallback != null) fullScreenCallback.onAdClicked();
        String clickUrl = text("clickUrl");
        if (context != null && clickUrl != null && !clickUrl.isEmpty()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (RuntimeException ignored) {
                // nothing on the device opens the link
            }
        }
    }

    /** Shows the ad over the activity in a full-screen dialog: tap = click, back = dismiss. */
    public void showFullScreen(Activity activity, final Runnable onCompleted) {
        FullScreenContentCallback cb = fullScreenCallback;
        if (shown) {
            if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(3, "The ad can not be shown when app is not in foreground.", DOMAIN));
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        JSONArray list = json.optJSONArray("images");
        Drawable main = image(list == null ? null : list.optString(0, null));
        if (main != null) {
            ImageView iv = new ImageView(activity);
            iv.setImageDrawable(main);
            root.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (String key : new String[]{"headline", "body", "callToAction"}) {
            String value = text(key);
            if (value == null) continue;
            TextView tv = new TextView(activity);
            tv.setText(value);
            tv.setGravity(Gravity.CENTER);
            root.addView(tv);
        }
        final Context appContext = activity.getApplicationContext();
        root.setOnClickListener(v -> performClick(appContext));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            if (onCompleted != null) onCompleted.run();
            if (fullScreenCallback != null) fullScreenCallback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (cb != null) cb.onAdShowedFullScreenContent();
        recordImpression();
    }
}
