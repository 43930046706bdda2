// Stand-in for Google Ad Manager's com.google.android.gms.ads.nativead.NativeCustomFormatAd (the SDK is not served by
// any registry). Text assets come from the fetched ad's "assets" object, image assets from "imageAssets" (URLs).
package com.google.android.gms.ads.nativead;

import android.content.Context;

import com.google.android.gms.ads.AdContent;
import com.google.android.gms.ads.VideoController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeCustomFormatAd {
    private final AdContent content;
    private final Context context;
    private final OnCustomClickListener clickListener;

    public NativeCustomFormatAd(AdContent content, Context context, OnCustomClickListener clickListener) {
        this.content = content;
        this.context = context;
        this.clickListener = clickListener;
    }

    public String getCustomFormatId() { return content.text("formatId"); }

    public List<String> getAvailableAssetNames() {
        List<String> names = new ArrayList<>();
        for (String group : new String[]{"assets", "imageAssets"}) {
            JSONObject assets = content.json.optJSONObject(group);
            if (assets == null) continue;
            for (Iterator<String> it = assets.keys(); it.hasNext(); ) names.add(it.next());
        }
        return names;
    }

    public CharSequence getText(String assetName) {
        JSONObject assets = content.json.optJSONObject("assets");
        return assets == null || assets.isNull(assetName) ? null : assets.optString(assetName, null);
    }

    public NativeAd.Image getImage(String assetName) {
        JSONObject assets = content.json.optJSONObject("imageAssets");
        String url = assets == null ? null : assets.optString(assetName, null);
        return url == null ? null : new NativeAd.UrlImage(content, url);
    }

    public VideoController getVideoController() {
        return new VideoController(content.text("video") != null);
    }

    /** The ad's video, shown the way MediaView shows it (its main image; no video is played). */
    public MediaView getVideoMediaView() {
        MediaView view = new MediaView(context);
        NativeAd.Image image = getImage("MainImage");
        view.showImage(image == null ? null : image.getDrawable());
        return view;
    }

    public void performClick(String assetName) {
        if (clickListener != null) {
            if (content.getListener() != null) content.getListener().onAdClicked();
            clickListener.onCustomClick(this, assetName);
        } else {
            content.performClick(context);
        }
    }

    public void recordImpression() { content.recordImpression(); }

    /**
     * Only detaches the content's listener, so getText, performClick and the other methods keep
     * working afterwards; Google Ad Manager destroys the ad, after which no other method should be
     * called.
     */
    public void destroy() { content.setListener(null); }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
