/*
 * Adapts an InAppVideoAd to the Ad2 interface and relays its callbacks to a single downstream
 * listener. The constructor registers the wrapper as the inner ad's listener. Click, expand,
 * impression, reward and close events therefore arrive here and are forwarded with the wrapper as
 * the source, while expiry is ignored. Queries such as canShow and getType, and destroy, are
 * delegated to the inner ad. A finished flag, set on expand or failure and cleared by destroy2,
 * overrides isLoaded.
 */
package ads3;

import android.content.Context;

import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.inappvideo.InAppVideoAd;

import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdUtils;

import ads2.Ad2;

import app.wrappers.Wrappers;

import org.json.JSONObject;

/**
 * Wraps an in-app video ad and forwards its events to a listener, reporting itself as the source.
 */
public class InAppVideoAdWrapper implements NativeAdEvents<InAppVideoAd>, Ad2 {

    private InAppVideoAd ad;
    private NativeAdEvents listener;
    private String adId;
    /**
     * Stays 0 until destroy2 first runs, then holds the wall-clock milliseconds of the latest
     * destroy2 call.
     */
    private long startTime;
    /**
     * Set by onExpand or failWith to make isLoaded report false; only destroy2 clears it.
     */
    private boolean finished;

    public InAppVideoAdWrapper(Context context, String adId, String tag, InAppVideoAd ad) {
        this.adId = adId;
        this.ad = ad;
        ad.setIndex(900000);
        this.ad.addListener(this);
    }

    @Override
    public void onClick(InAppVideoAd inAppVideoAd, NativeAd nativeAd) {
        // Reading the field once into a local keeps the null check and the call on the same
        // listener even if addListener replaces it in between.
        NativeAdEvents l = listener;
        if (l != null) l.onClick(this, nativeAd);
    }

    @Override
    public JSONObject getExtrasJson() {
        return ad.getExtrasJson();
    }

    @Override
    public boolean canShow() {
        return ad.canShow();
    }

    @Override
    public void destroy2() {
        finished = false;
        startTime = System.currentTimeMillis();
        ad.destroy2();
    }

    @Override
    public void onImpression(InAppVideoAd inAppVideoAd, NativeAd nativeAd) {
        NativeAdEvents l = listener;
        // This wrapper is passed as both the source and the ad here, while onClick and
        // onExpand forward the original nativeAd.
        if (l != null) l.onImpression(this, this);
    }

    @Override
    public void onExpire(InAppVideoAd inAppVideoAd) {

    }

    @Override
    public void setIndex(int i) {
        ad.setIndex(i);
    }

    @Override
    public void onExpand(InAppVideoAd inAppVideoAd, NativeAd nativeAd) {
        finished = true;
        NativeAdEvents l = listener;
        if (l != null) l.onExpand(this, nativeAd);
    }

    @Override
    public void failWith(Reason reason) {
        finished = true;
        ad.failWith(reason);
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getType() {
        return ad.getType();
    }

    @Override
    public <T extends NativeAd> void addListener(NativeAdEvents<T> nativeAdEvents) {
        // Replaces any earlier listener rather than adding to it, so only the last registration
        // receives events.
        listener = Wrappers.wrap(nativeAdEvents);
    }

    @Override
    public boolean isLoaded() {
        // For example, after onExpand this returns false even while the inner ad still reports
        // loaded.
        return !finished && ad.isLoaded();
    }

    @Override
    public void onReward(InAppVideoAd inAppVideoAd, NativeAd nativeAd, int value) {
        NativeAdEvents l = listener;
        if (l != null) l.onReward(this, this, value);
    }

    @Override
    public void onClose(InAppVideoAd inAppVideoAd, NativeAd nativeAd) {
        NativeAdEvents l = listener;
        if (l != null) l.onClose(this, this);
    }

    @Override
    public void onError(InAppVideoAd inAppVideoAd, NativeAd nativeAd, int errorCode, String errorMessage) {
        // Errors bypass the stored listener and go to AdEventDispatcher with both the wrapper and
        // the inner ad.
        AdEventDispatcher.dispatch(this, inAppVideoAd, nativeAd, errorCode, errorMessage);
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public String getPlacement() {
        return NativeAdUtils.extractId(this);
    }
}
