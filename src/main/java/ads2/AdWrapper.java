/*
 * Adapts a PanelAd to the Ad2 interface. The constructor sets the panel's index to 900000 (15 × 60
 * × 1000) and registers this wrapper as the panel's listener. Panel events arrive through the
 * NativeAdEvents methods; click, expand and reward events go out to the one listener, with this
 * wrapper as both source and ad. Impression and close events from the panel end in the empty
 * onAdStarted and onAdDismissed handlers. failWith marks the wrapper stopped, which makes isLoaded
 * false until destroy2 clears the flag.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.navigation2.PanelAd;
import app.wrappers.Wrappers;

import com.torvitec.monetize.NativeInterstitialAdActivity;
import com.torvitec.monetize.v2.Reason;

import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdUtils;

import org.json.JSONObject;

public class AdWrapper implements NativeAdEvents, Ad2 {

    private final String adId;
    private final Context context;

    protected PanelAd ad;

    private boolean stopped;
    private long startTime;

    private NativeAdEvents listener;

    public AdWrapper(Context context, String adId, PanelAd ad) {
        this.context = context;
        this.adId = adId;
        this.ad = ad;
        ad.setIndex(15 * 60 * 1000);
        ad.addListener(this);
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
        // Clears a stop set by failWith and records the time that getStartTime later reports.
        stopped = false;
        startTime = System.currentTimeMillis();
        ad.destroy2();
    }

    /**
     * A loaded native ad shows full screen: NativeInterstitialAdActivity takes it as its pending ad.
     */
    @Override
    public boolean show(Activity activity) {
        // A stopped wrapper counts as not loaded, so it returns false without starting the
        // activity.
        if (!isLoaded()) return false;
        // The ad is passed to the activity through this static field, because an Intent carries no
        // object reference.
        NativeInterstitialAdActivity.pendingAd = this;
        activity.startActivity(new Intent(activity, NativeInterstitialAdActivity.class));
        return true;
    }

    public PanelAd getAd() {
        return this.ad;
    }

    @Override
    public void setIndex(int index) {
        ad.setIndex(index);
    }

    public void notifyShown(PanelAd panelAd) {
        if (listener != null) {
            listener.onImpression(this, this);
        }
    }

    public void notifyError(PanelAd panelAd, NativeAd nativeAd, int errorCode) {
        if (listener != null) {
            listener.onReward(this, this, errorCode);
        }
    }

    public void notifyClicked(PanelAd panelAd, NativeAd nativeAd) {
        if (listener != null) {
            listener.onExpand(this, this);
        }
    }

    public void notifyLoaded(PanelAd panelAd, NativeAd nativeAd) {
        if (listener != null) {
            listener.onClick(this, this);
        }
    }

    public void onAdStarted(PanelAd adPanel, NativeAd ad) {
    }

    public void onAdDismissed(PanelAd adPanel, NativeAd ad) {
    }

    public void onAdPrepared(PanelAd adPanel) {
    }

    public void notifyClosed(PanelAd panelAd) {
        if (listener != null) {
            listener.onClose(this, this);
        }
    }

    @Override
    public void failWith(Reason reason) {
        this.stopped = true;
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
    public <T extends NativeAd> void addListener(NativeAdEvents<T> listener) {
        // Only one listener is kept; each call replaces the previous one, stored as the result of
        // Wrappers.wrap.
        this.listener = Wrappers.wrap(listener);
    }

    @Override
    public boolean isLoaded() {
        return !stopped && ad.isLoaded();
    }

    @Override
    public void onClick(Object orig, NativeAd ad) {
        // A panel onClick reaches the listener as onClick through notifyLoaded.
        notifyLoaded((PanelAd) orig, ad);
    }

    @Override
    public void onImpression(Object orig, NativeAd ad) {
        onAdStarted((PanelAd) orig, ad);
    }

    @Override
    public void onClose(Object orig, NativeAd ad) {
        onAdDismissed((PanelAd) orig, ad);
    }

    @Override
    public void onExpand(Object orig, NativeAd ad) {
        notifyClicked((PanelAd) orig, ad);
    }

    @Override
    public void onReward(Object orig, NativeAd ad, int errorCode) {
        notifyError((PanelAd) orig, ad, errorCode);
    }

    @Override
    public void onError(Object orig, NativeAd ad, int errorCode, String errorMessage) {
        AdEventDispatcher.dispatch(this, orig, ad, errorCode, errorMessage);
    }

    @Override
    public void onExpire(Object ad) {
        onAdPrepared((PanelAd) ad);
    }

    @Override
    public String getPlacement() {
        // The placement is whatever NativeAdUtils.extractId derives from this wrapper.
        return NativeAdUtils.extractId(this);
    }
}
