/*
 * Adapts an Ad2 to the RewardedAd interface. Lifecycle and query calls go straight to the inner
 * ad. The inner ad's events fan out to two listeners: a RewardedAdListener set through
 * setAdListener and a NativeAdEvents callback set through addListener. An impression counts as the
 * claimed reward: the rewarded listener gets onUserRewarded, an AD_CLAIMED event is tracked, and
 * then the callback sees the impression.
 */
package ads5;

import com.torvitec.monetize.v2.Reason;

import org.json.JSONObject;

import com.google.android.gms.ads.rewarded.RewardItem;

import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdUtils;

import ads2.Ad2;

import app.ads5.MainExecutor;
import app.navigation2.DeepLink2;
import app.navigation2.DeepLinkUtils;
import app.wrappers.Wrappers;

import config.AdAware;
import adconfig.AdConfig2;

import analytics.Analytics;
import analytics.AnalyticsEvent;

/**
 * Wraps an Ad2 and registers itself as its listener. Every event is re-posted on the
 * MainExecutor with this wrapper as the ad, so outside listeners see the wrapper and never the
 * inner ad.
 */
public class RewardedAdWrapper implements  RewardedAd, NativeAdEvents<NativeAd>, AdAware {
    private final Ad2 ad;
    private RewardedAdListener listener;
    private MainExecutor handler;
    /**
     * Stored as wrapped by Wrappers.wrap; both listener fields are read when each posted runnable
     * runs, not when the event arrives.
     */
    private NativeAdEvents callback;
    private DeepLink2 request;
    public RewardedAdWrapper(Ad2 ad,DeepLink2 request){
        this.ad = ad;
        // Registering here means the inner ad's events reach the methods below from construction
        // on.
        ad.addListener(this);
        handler = MainExecutor.getInstance();
        this.request = request;
    }

    private String getRequestKey(){
        // This string is what the AD_CLAIMED event records as the request.
        return DeepLinkUtils.getUriString(request);
    }


    @Override
    public boolean canShow() {
        return ad.canShow();
    }

    @Override
    public void destroy2() {
        ad.destroy2();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void setIndex(int index) {
        ad.setIndex(index);
    }

    @Override
    public void failWith(Reason reason) {
        ad.failWith(reason);
    }

    @Override
    public String getId() {
        return ad.getId();
    }

    @Override
    public String getPlacement() {
        // Derived from the wrapper itself instead of asking the inner ad.
        return NativeAdUtils.extractId(this);
    }

    @Override
    public String getType() {
        return ad.getType();
    }

    @Override
    public JSONObject getExtrasJson() {
        return ad.getExtrasJson();
    }

    @Override
    public <T extends NativeAd> void addListener(NativeAdEvents<T> listener) {
        this.callback = Wrappers.wrap(listener);
    }

    @Override
    public <T extends RewardedAd> void setAdListener(RewardedAdListener<T> listener){
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        return ad.isLoaded();
    }

    @Override
    public void onError(NativeAd reference, NativeAd nativeAd, int code, String errorMessage) {
        // Unlike the other events, errors are not posted to the handler; they are dispatched at
        // once with this wrapper as the listener.
        AdEventDispatcher.dispatch(this,reference,nativeAd,code,errorMessage);
    }

    public boolean needsLoad() {
         // True only when the inner ad reports itself neither loaded nor showable.
         return !isLoaded() && !canShow();
    }

    @Override
    public void onClose(NativeAd reference, NativeAd nativeAd) {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onClose(RewardedAdWrapper.this,nativeAd);
                }
            }
        });
    }

    @Override
    public void onImpression(NativeAd reference,NativeAd nativeAd) {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                if(listener != null ){
                    // Always passes the fixed default reward item; no reward details from the
                    // inner ad are passed on.
                    listener.onUserRewarded(RewardedAdWrapper.this,nativeAd, RewardItem.DEFAULT_REWARD);
                }
                // Stays 0 when the reference is not an Ad2. Otherwise it is that ad's start
                // time.
                long loadTime =0;
                if(reference instanceof Ad2){
                    loadTime = ((Ad2)reference).getStartTime();
                }
                // Tracked even when neither listener is set.
                Analytics.track(AnalyticsEvent.AD_CLAIMED,Analytics.buildData(reference,loadTime,getRequestKey()));
                if(callback != null){
                    callback.onImpression(RewardedAdWrapper.this,nativeAd);
                }
            }
        });

    }

    @Override
    public void setConfig(AdConfig2 config) {
       // The config is dropped when the inner ad does not accept one.
       if(ad instanceof  AdAware){
           ((AdAware)ad).setConfig(config);
       }
    }

    @Override
    public void onExpire(NativeAd nativeAd) {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onExpire(RewardedAdWrapper.this);
                }
            }
        });
    }

    @Override
    public void onReward(NativeAd reference, final NativeAd nativeAd, final int errorCode) {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    // An onReward event carries an error code, so the rewarded listener sees it as
                    // a failure with that code, and the callback then gets the same code.
                    listener.onRewardedAdFailed(RewardedAdWrapper.this,nativeAd,errorCode);
                }

                if(callback != null){
                    callback.onReward(RewardedAdWrapper.this,nativeAd,errorCode);
                }
            }
        });
    }

    @Override
    public void onExpand(NativeAd wrappedAd, NativeAd nativeAd) {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                if(callback !=null){
                    callback.onExpand(RewardedAdWrapper.this,nativeAd);
                }

            }
        });
    }

    @Override
    public void onClick(NativeAd reference, NativeAd nativeAd) {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onClick(RewardedAdWrapper.this,nativeAd);
                }

            }
        });
    }

    @Override
    public boolean isShowing() {
        // Not delegated: always false, whatever the inner ad reports.
        return false;
    }
}
