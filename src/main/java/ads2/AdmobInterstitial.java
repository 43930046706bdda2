/*
 * Loads an interstitial through a PlacementLoader, using a request that ConfigLoader.loadConfig
 * builds from the ad type and the offline flag. The result arrives in onResult, because this class
 * is the ResultCallback. The returned InterstitialAd is held in mAd until show hands it to the
 * activity and drops it. isLoaded checks the held ad against failWith and the expiry set through
 * setIndex. Lifecycle callbacks go to one wrapped listener; there is no cancel flag, so every
 * event reaches it.
 */
package ads2;

import android.app.Activity;
import android.content.Context;

import com.torvitec.monetize.v2.Reason;

import ads.interstitial.PlacementLoader;
import ads.interstitial.ResultCallback;

import ads.nativead.AvailabilityCheck;
import ads.nativead.ConfigLoader;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdUtils;

import ads.core.AdError2;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.json.JSONObject;

import app.ads5.MainExecutor;

import app.wrappers.Wrappers;

import logging.Logger;

/**
 * Interstitial without caching. It holds the last InterstitialAd and, from the "offlineAd" option,
 * whether to request an offline config.
 */
public class AdmobInterstitial extends ResultCallback implements Ad2, AvailabilityCheck {
    private PlacementLoader mLoader;
    private final String mId;
    private final MainExecutor mHandler;
    private final JSONObject mOptions;
    private ConfigLoader mRequestBuilder;
    private NativeAdEvents mListener;
    private boolean mOffline = false;
    private String mType;
    private Runnable mReloadTask;
    private InterstitialAd mAd;
    private long mStartTime;
    private long mLoadedTime;
    private int mExpiry = -1;
    private boolean mReasonReceived;

    public AdmobInterstitial(Context context, String id, String type, ConfigLoader requestBuilder, JSONObject options) {
        mType = type;
        mRequestBuilder = requestBuilder;
        mLoader = new PlacementLoader(context, id);
        mId = id;
        mOptions = options;
        mHandler = MainExecutor.getInstance();
        // Without options the ad is never offline, and isAvailable returns false.
        if (options != null) mOffline = options.optBoolean("offlineAd", false);
    }

    @Override
    public boolean isAvailable() {
        return mOffline;
    }

    @Override
    public void onAdClosed() {
        Logger.info("admobInters", "onAdClosed : %s", mLoader.getPlacementId());
        if (mListener != null) mListener.onImpression(this, this);

    }

    @Override
    public JSONObject getExtrasJson() {
        return mOptions;
    }

    @Override
    public void onAdFailed(AdError2 error) {
        Logger.info("admobInters", "failed : %s : %s", mLoader.getPlacementId(), error);
        if (mListener != null) mListener.onReward(this, this, error.getCode());
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

    @Override
    public void onAdLoaded() {
        Logger.info("admobInters", "loaded : %s", mLoader.getPlacementId());
        mLoadedTime = System.currentTimeMillis();
        if (mListener != null) mListener.onExpand(AdmobInterstitial.this, this);

    }

    @Override
    public void onAdOpened() {
        Logger.info("admobInters", "onAdOpened : %s", mLoader.getPlacementId());
        if (mListener != null) mListener.onClose(AdmobInterstitial.this, this);
    }

    @Override
    public void onResult(Object ad) {
        super.onResult(ad);
        // Only an InterstitialAd is kept, but onAdLoaded runs for any result, so the listener can hear of
        // a load while isLoaded stays false.
        if (ad instanceof InterstitialAd) {
            mAd = (InterstitialAd) ad;
        }
        onAdLoaded();
    }

    @Override
    public boolean canShow() {
        // True while the loader reports a loaded ad, and also during the 100 ms window in which a
        // failed load's error report is still pending.
        return mReloadTask != null || mLoader.getLoaded();
    }

    @Override
    public void destroy2() {
        // Each load clears any earlier failWith reason and stamps mStartTime before calling the
        // loader.
        mReasonReceived = false;
        try {
            mStartTime = System.currentTimeMillis();
            mLoader.load(mRequestBuilder.loadConfig(mType, mOffline), this);
        } catch (Throwable th) {
            // Exceptions from building the config or from the loader are reported 100 ms later as
            // code 1000008 via onReward; mReloadTask stays set until that task runs.
            th.printStackTrace();
            mReloadTask = new Runnable() {
                @Override
                public void run() {
                    mReloadTask = null;
                    if (mListener != null)
                        mListener.onReward(AdmobInterstitial.this, AdmobInterstitial.this, 1000008);
                }
            };
            mHandler.postDelayed(mReloadTask, 100L);
        }
    }

    /**
     * Shows the loaded interstitial over the activity; it shows once.
     */
    @Override
    public boolean show(Activity activity) {
        // isLoaded rules out a null, expired or failed ad. mAd is cleared before showing, so a
        // second call returns false until a new result arrives.
        if (!isLoaded()) return false;
        InterstitialAd ad = mAd;
        mAd = null;
        ad.setFullScreenContentCallback(fullScreenCallback());
        ad.show(activity);
        return true;
    }

    @Override
    public void setIndex(int index) {
        mExpiry = index;

    }

    /**
     * mExpiry is a limit in milliseconds from mLoadedTime; zero or the default -1 turns expiry
     * off. Example: with mExpiry 60000 and a load at time t, the ad counts as expired from t +
     * 60001.
     */
    public boolean isExpired() {
        return mExpiry > 0 && (System.currentTimeMillis() - mLoadedTime) > mExpiry;
    }

    @Override
    public void failWith(Reason reason) {
        mReasonReceived = true;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public <T extends NativeAd> void addListener(NativeAdEvents<T> listener) {
        // One listener is kept, wrapped via Wrappers.wrap; a later call replaces the earlier one.
        mListener = Wrappers.wrap(listener);
    }


    @Override
    public boolean isLoaded() {
        // A failWith reason after the load makes the held ad unavailable until the next destroy2
        // clears the flag.
        return !mReasonReceived && mAd != null && !isExpired();
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Logger.info("admobInters", "onAdClicked : %s", getId());
        if (mListener != null) mListener.onClick(AdmobInterstitial.this, this);

    }

    @Override
    public String getPlacement() {
        return NativeAdUtils.extractId(this);
    }
}
