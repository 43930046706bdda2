/*
 * Adds a result cache to the base ad. Loaded InterstitialAd objects are wrapped as LoadedAd
 * entries in an AdPool grouped by a category key, and a load request is answered from that pool
 * when it holds a valid entry. The class keeps its own id, type, handler, listener, loading and
 * cancel fields (the ones ending in 2), and its callbacks use those. destroy2 runs a fixed
 * sequence: already loaded, cache hit, canLoad, block timer, then doLoad. The request's result
 * arrives in onResult and flows into handleLoaded, which caches and announces it. Subclasses pick
 * the bucket with getCacheKey and gate requests with canLoad.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.nativead.internal.LoadedAd;

import ads.nativead.AdPriorityComparator;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;

import config.AdAware;
import adconfig.AdConfig2;
import ads.sdk.AdController;

import ads.core.AdError2;

import app.ads5.AdPool;
import app.ads5.LruAdCache;
import app.ads5.MainExecutor;

import app.navigation2.DeepLink2;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import tracking.EventTracker;
import tracking.SessionEventTracker;

import logging.Logger;

import java.util.List;

public abstract class AbstractCachedAd extends AbstractAd implements AdAware {
    public static final String TAG2 = "e";
    protected final MainExecutor mHandler2;
    protected final String mId2;
    protected final String mType2;
    protected AdConfig2 mConfig;
    protected NativeAdEvents mListener2;
    protected boolean mLoading2;
    protected EventTracker mEventTracker;
    protected DeepLink2 mProvider;
    protected boolean mCancelled2 = false;
    protected long mLoadStart;
    protected boolean mReasonReceived2;
    protected int mExpiry2 = -1;
    private final AdPool<LoadedAd> mCache;

    public AbstractCachedAd(Context context, String id, String type, Bundle extras, DeepLink2 provider) {
        super(context, id, type, extras);
        mEventTracker = new EventTracker();
        this.mId2 = id;
        this.mType2 = type;
        this.mExtras = extras;
        this.mProvider = provider;
        mHandler2 = MainExecutor.getInstance();
        // The pool is fetched from LruAdCache under this ad's id; inside it, entries are grouped
        // by category key.
        mCache = LruAdCache.getOrCreate(mId2, 5, 0.75f, new AdPriorityComparator());
    }

    private void handleLoadError(Throwable t) {
        t.printStackTrace();
        // Unlike the base class, a thrown load is reported through notifyTimeout, which uses this
        // class's listener and flags.
        this.mHandler2.postDelayed(() -> notifyTimeout(), 100L);
    }


    /**
     * With categorisedOnly false, a null or empty category bucket falls back to the "default_id"
     * bucket; with the default getCacheKey, both lookups read the same bucket. With true, the
     * result may be null or empty.
     */
    private List<LoadedAd> getCachedAds(boolean categorisedOnly) {
        List<LoadedAd> ads = mCache.getAdsByCategory(getCacheKey());
        if (categorisedOnly) return ads;
        if (ads == null || ads.isEmpty()) ads = mCache.getAdsByCategory("default_id");
        return ads;
    }

    /**
     * Null ads are not cached. The entry records id, type, the provider's URI, mExpiry2 as its TTL
     * and mLoadStart as its update time, so its age counts from the request's start, not its
     * finish. An empty key files it under "default_id".
     */
    private LoadedAd cacheAd(String key, Object ad) {
        if (ad == null) return null;
        LoadedAd listAd = LoadedAd.builder()
                .setAdId(mId2)
                .setType(mType2)
                .setUri(mProvider.getUri())
                .setTtl(mExpiry2)
                .setLastUpdated(mLoadStart)
                .setData(ad).build();

        if (TextUtils.isEmpty(key)) key = "default_id";
        mCache.addAd(key, listAd);
        return listAd;
    }

    @Override
    public void setConfig(AdConfig2 config) {
        this.mConfig = config;
    }

    @Override
    public void onAdClosed() {
        NativeAdEvents nativeAdEvents = this.mListener2;
        if (nativeAdEvents != null) {
            nativeAdEvents.onImpression(this, this);
        }
    }

    @Override
    public void onAdFailed(AdError2 error) {
        mLoading2 = false;
        // Codes 3 and 9 start the block timer, so a destroy2 during the block period fails with
        // 400404 instead of requesting.
        if (error.getCode() == 3 || error.getCode() == 9) {
            getBlockTimer().block();
        }
        NativeAdEvents nativeAdEvents = this.mListener2;
        if (nativeAdEvents != null && !this.mCancelled2) {
            nativeAdEvents.onReward(this, this, error.getCode());
        }
    }

    @Override
    public void onAdOpened() {
        NativeAdEvents nativeAdEvents = this.mListener2;
        if (nativeAdEvents != null) {
            nativeAdEvents.onClose(this, this);
        }
    }


    @Override
    public void onResult(Object result) {
        super.onResult(result);
        // Only InterstitialAd results are cached and announced; other results stop at super.
        if (result instanceof InterstitialAd) {
           handleLoaded(result,false);
        }

    }

    @Override
    public boolean canShow() {
        return this.mLoading2;
    }

    /**
     * A loaded ad ends the call silently. A cached entry, including one found in the "default_id"
     * fallback, is announced via handleLoaded without a request. canLoad can veto, and a blocked
     * id fails without loading. Only then does a real request start. The block check sits outside
     * the try, so its exceptions reach the caller.
     */
    @Override
    public void destroy2() {
        if (isLoaded()) {
            return;
        }
        if (tryCachedAd()) {
            return;
        }
        if (!canLoad()) return;
        if (getBlockTimer().isBlocked()) {
            if (AdController.getInstance().isDebugMode()) {
                Logger.warn(TAG2, "This id:%s is blocked for %s", mId2, mBlockTimer.describe());
            }
            notifyLoadFailed(400404);
            return;
        }
        try {

            Logger.info(TAG2, "load type:\t" + getType() + "\tid:" + getId());
            mReasonReceived2 = false;
            mLoading2 = true;
            // mLoadStart later becomes the cached entry's update time and is passed to tracker
            // events.
            mLoadStart = System.currentTimeMillis();
            // Each request gets a fresh SessionEventTracker, replacing the previous one.
            mEventTracker = new SessionEventTracker();
            doLoad();
        } catch (Throwable th) {
            handleLoadError(th);
        }
    }

    @Override
    public void setIndex(int index) {
        mExpiry2 = index;
    }

    @Override
    public void failWith(Reason reason) {
        mReasonReceived2 = true;
    }

    @Override
    public String getId() {
        return mId2;
    }

    @Override
    public String getType() {
        return mType2;
    }

    @Override
    public <T extends NativeAd> void addListener(NativeAdEvents<T> listener) {
        // Stored as given, without the wrapping the base class applies.
        mListener2 = listener;
    }

    @Override
    public boolean isLoaded() {
        // True only when no failWith reason arrived since the last load, hasValidCache is false,
        // no load is running, and the category bucket itself holds a valid entry; the "default_id"
        // fallback is not consulted here.
        return !mReasonReceived2 && !hasValidCache() && !canShow() && getCachedAd(true) != null;
    }

    /**
     * Shows the cached interstitial over the activity; a cached ad shows once.
     */
    @Override
    public boolean show(Activity activity) {
        // This lookup uses the fallback bucket, unlike isLoaded, so show can succeed while
        // isLoaded is false.
        LoadedAd cached = getCachedAd(false);
        if (cached == null || !(cached.getAd() instanceof InterstitialAd)) return false;
        cached.setReleased(true);
        ((InterstitialAd) cached.getAd()).setFullScreenContentCallback(fullScreenCallback());
        ((InterstitialAd) cached.getAd()).show(activity);
        return true;
    }

    protected LoadedAd getCachedAd(boolean categoryOnly) {
        List<LoadedAd> cachedAds = getCachedAds(categoryOnly);
        return LoadedAd.findFirstValid(cachedAds);
    }

    /**
     * Looks only at this category's bucket and returns LoadedAd.isExpired of its first valid
     * entry.
     */
    public boolean hasValidCache() {
        List<LoadedAd> adsByCategory = mCache.getAdsByCategory(getCacheKey());
        LoadedAd cachedAd = LoadedAd.findFirstValid(adsByCategory);
        return LoadedAd.isExpired(cachedAd);
    }

    /**
     * A cache hit is announced with fromCache true, so handleLoaded neither recaches, resets the
     * block timer nor updates mLastLoadTime.
     */
    protected boolean tryCachedAd() {
        if (getCachedAd(false) != null) {
            handleLoaded(null,true);
            return true;
        }
        return false;
    }

    /**
     * Both paths clear mLoading2 and call onExpand unless cancelled. Only a fresh result resets
     * the block timer, records mLastLoadTime and is stored under getCacheKey. A fresh null result
     * is announced but not cached.
     */
    protected void handleLoaded(Object result,boolean fromCache) {
        this.mLoading2 = false;
        if (!fromCache) {
            getBlockTimer().reset();
            mLastLoadTime = System.currentTimeMillis();
            cacheAd(getCacheKey(), result);
        }
        NativeAdEvents nativeAdEvents = this.mListener2;
        if (nativeAdEvents != null && !this.mCancelled2) {
            nativeAdEvents.onExpand(this, this);
        }
    }

    @Override
    public void onAdClicked() {

        NativeAdEvents nativeAdEvents = this.mListener2;
        if (nativeAdEvents != null) {
            nativeAdEvents.onClick(this, this);
        }
    }




    /**
     * This key is used both for storing and for looking up. A subclass returning another key keeps
     * its ads apart, while show and destroy2 still read "default_id" as a fallback.
     */
    protected String getCacheKey() {
        return "default_id";
    }

    @Override
    public abstract void doLoad();

    /**
     * Default allows every load. When an override refuses, destroy2 returns without notifying
     * anyone.
     */
    protected boolean canLoad() {
        return true;
    }


    /**
     * Same effect as a load failure with code 1000008, sent through this class's listener and
     * cancel flag.
     */
    private void notifyTimeout() {
        this.mLoading2 = false;
        NativeAdEvents nativeAdEvents = this.mListener2;
        if (nativeAdEvents != null && !this.mCancelled2) {
            nativeAdEvents.onReward(this, this, 1000008);
        }
    }
}
