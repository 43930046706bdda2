// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd (the SDK is not served by any registry).
// Its assets are the fields of the ad fetched from the local backend (see com.google.android.gms.ads.AdContent).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike Google's NativeAd, which is abstract and produced only by the SDK, this stub is a
 * concrete class built directly from an AdContent.
 */
public class NativeAd {
    private final AdContent content;
    private boolean destroyed;

    public NativeAd(AdContent content) {
        this.content = content;
    }

    /** The fetched ad behind this one (for the views that show it). */
    public AdContent getContent() { return content; }

    public String getHeadline() { return content.text("headline"); }

    public String getBody() { return content.text("body"); }

    public String getCallToAction() { return content.text("callToAction"); }

    public String getAdvertiser() { return content.text("advertiser"); }

    public String getStore() { return content.text("store"); }

    public String getPrice() { return content.text("price"); }

    public Double getStarRating() {
        return content.json.has("starRating") ? content.json.optDouble("starRating") : null;
    }

    public Image getIcon() {
        String url = content.text("icon");
        return url == null ? null : new UrlImage(content, url);
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        JSONArray list = content.json.optJSONArray("images");
        for (int i = 0; list != null && i < list.length(); i++) images.add(new UrlImage(content, list.optString(i)));
        return images;
    }

    public Bundle getExtras() {
        Bundle extras = new Bundle();
        JSONObject json = content.json.optJSONObject("extras");
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                extras.putString(key, json.optString(key));
            }
        }
        return extras;
    }

    public void destroy() {
        destroyed = true;
        content.setListener(null);
    }

    boolean isDestroyed() { return destroyed; }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    static final class UrlImage extends Image {
        private final AdContent content;
        private final String url;

        UrlImage(AdContent content, String url) {
            this.content = content;
            this.url = url;
        }

        @Override
        public Drawable getDrawable() { return content.image(url); }

        @Override
        public Uri getUri() { return Uri.parse(url); }

        @Override
        public double getScale() { return 1.0; }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
