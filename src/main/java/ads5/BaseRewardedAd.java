/*
 * Base for rewarded ads that load through a subclass's doLoad and keep loaded results in an ad
 * pool shared by id. destroy2 is the load entry: it stops if a load is already running, reports
 * success when the pool holds a valid entry, fails with code 400404 while the block timer is on,
 * and otherwise starts a fresh load. Subclasses report back through onLoadSuccess or onLoadFailed.
 * Both clear the loading flag, notify the NativeAdEvents listener and record analytics through the
 * current tracker.
 */
package ads5;

import android.text.TextUtils;

import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.nativead.internal.LoadedAd;

import java.util.List;

import analytics.AnalyticsEvent;
import tracking.EventTracker;
import tracking.SessionEventTracker;

import config.AdAware;
import adconfig.AdConfig2;
import ads.sdk.AdController;

import app.ads5.AdPool;
import app.ads5.LruAdCache;
import app.ads5.BlockTimer;
import app.ads5.MainExecutor;

import app.ads4.AdLoader;

import logging.Logger;

import ads.nativead.AdPriorityComparator;
import nativead.Blockable;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdUtils;

import com.google.android.gms.ads.rewarded.RewardItem;

import app.navigation2.DeepLink2;

public abstract class BaseRewardedAd implements RewardedAd, AdAware, Blockable {
    public static final String TAG = AdLoader.class.getSimpleName();
    protected long startTime;
    /**
     * Set through setIndex and stored as the ttl of each ad this instance puts in the pool.
     */
    protected int index;
    protected long loadedTime;
    protected boolean loading;
    /**
     * Set by failWith and cleared when a new load starts; while set, a successful load is still
     * pooled, but no listener is told and no success is tracked.
     */
    protected boolean released;
    private NativeAdEvents listener;
    private RewardedAdListener rewardedListener;
    protected AdConfig2 params;
    protected BlockTimer timeout;
    /**
     * Replaced by a SessionEventTracker at each load start, so a failure reported before any load
     * uses this initial tracker.
     */
    private EventTracker tracker = new EventTracker();
    protected final String id;
    protected final String type;
    protected final DeepLink2 request;
    protected final MainExecutor executor;
    /**
     * Instances built with the same id ask LruAdCache.getOrCreate for the same pool; entries
     * inside it are grouped by cache id.
     */
    private final AdPool<LoadedAd> cache;

    public BaseRewardedAd(String id, String type, DeepLink2 request) {
        this.id = id;
        this.type = type;
        this.request = request;
        executor = MainExecutor.getInstance();
        cache = LruAdCache.getOrCreate(id, 5, 0.75F, new AdPriorityComparator());
    }

    /**
     * Keeps in this cache id's list only the entries LoadedAd.filterValid returns; a missing list
     * means there is nothing to prune.
     */
    private void removeInvalidCachedAds() {
        List<LoadedAd> cachedAds = cache.getAdsByCategory(getCacheId());
        if (cachedAds == null) {
            return;
        }
        cachedAds.retainAll(LoadedAd.filterValid(cachedAds));
    }

    /**
     * Uses the same listener.onReward channel as onLoadFailed, with code 1000008, but records no
     * analytics event.
     */
    private void notifyInternalError() {
        loading = false;
        NativeAdEvents listener = this.listener;
        if (listener != null) {
            listener.onReward(this, this, 1000008);
        }
    }

    // Reports a load success right away when a valid cached ad exists.
    private boolean loadFromCache() {
        boolean cacheEnabled = isCacheEnabled();
        boolean loaded = false;
        if (!cacheEnabled) {
            return false;
        }
        // Searches with the default-list fallback, then passes a null ad and cached=true so
        // onLoadSuccess stores nothing new.
        if (LoadedAd.findFirstValid(getCachedAds(false)) != null) {
            loaded = true;
            onLoadSuccess(null, true);
        }
        return loaded;
    }

    private void handleLoadException(Throwable e) {
        e.printStackTrace();
        // The report is posted with a 100 ms delay, so the listener hears of the failure later
        // rather than from inside destroy2.
        executor.postDelayed(() -> notifyInternalError(), 100L);
    }

    private LoadedAd cacheAd(String cacheId, Object ad) {
        if (ad != null && isCacheEnabled()) {
            // Each entry records this ad's id, type and request URI, the index as ttl and the
            // load's startTime as last-updated time.
            LoadedAd cachedAd = LoadedAd.builder().setAdId(id).setType(type).setUri(request.getUri()).setTtl(index).setLastUpdated(startTime).setData(ad).build();
            String key = TextUtils.isEmpty(cacheId) ? "default_id" : cacheId;
            cache.addAd(key, cachedAd);
            return cachedAd;
        }
        return null;
    }

    @Override
    public void setConfig(AdConfig2 config) {
        params = config;
    }

    @Override
    public boolean canShow() {
        return loading;
    }

    @Override
    public void destroy2() {
        // Order matters: a running load wins, then a valid pooled ad, then the block timer, so a
        // blocked id can still report success from its pool.
        if (canShow()) {
            return;
        }
        if (loadFromCache()) {
            return;
        }
        if (getTimeout().isBlocked()) {
            if (AdController.getInstance().isDebugMode()) {
                Logger.logFormat(TAG, "This id:%s is blocked for %s", id, timeout.describe());
            }
            onLoadFailed(400404);
            return;
        }
        try {
            Logger.info(TAG, "load type:\t" + getType() + "\tid:" + getId());
            // Clearing released here lets this load's result reach the listener again after an
            // earlier failWith.
            released = false;
            loading = true;
            startTime = System.currentTimeMillis();
            // startTime must be set before doLoad, because both the tracked events and the pooled
            // entry read it.
            tracker = new SessionEventTracker();
            doLoad();
        } catch (Throwable e) {
            // Any exception thrown while starting the load, including one from the subclass's
            // doLoad, becomes the delayed internal-error report.
            handleLoadException(e);
        }
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void failWith(Reason reason) {
        released = true;
        removeInvalidCachedAds();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Removes the entry from the pool so later lookups no longer return it; a null entry is
     * ignored.
     */
    protected void releaseAd(LoadedAd cachedAd) {
        if (cachedAd == null) {
            return;
        }
        Logger.log(TAG, "rewarded ad is released:" + cachedAd.getAd());
        removeCachedAd(cachedAd);
    }

    @Override
    public <T extends RewardedAd> void setAdListener(RewardedAdListener<T> listener) {
        this.rewardedListener = listener;
    }

    @Override
    @Deprecated
    public <T extends NativeAd> void addListener(NativeAdEvents<T> listener) {
        this.listener = listener;
    }

    protected String getRequestUri() {
        DeepLink2 request = this.request;
        if (request != null && request.getUri() != null) {
            return this.request.getUri().toString();
        }
        return null;
    }

    protected String getCacheId() {
        AdConfig2 config = params;
        String cacheId;
        // Example: params holding cache_id "home" give "home"; a missing, null or empty value, or
        // no params at all, give default_id.
        if (config != null && config.getParams() != null) {
            cacheId = (String) params.getParams().get("cache_id");
        } else {
            cacheId = null;
        }
        return TextUtils.isEmpty(cacheId) ? "default_id" : cacheId;
    }

    // Without exactOnly, falls back to the default cache when this cache id has no ads.
    protected List<LoadedAd> getCachedAds(boolean exactOnly) {
        List<LoadedAd> cachedAds = cache.getAdsByCategory(getCacheId());
        if (exactOnly) {
            return cachedAds;
        }
        return cachedAds == null || cachedAds.isEmpty() ? cache.getAdsByCategory("default_id") : cachedAds;
    }

    /**
     * Looks only at this cache id's own list, without the default-list fallback.
     */
    public boolean hasCachedAd() {
        return LoadedAd.isAvailable(LoadedAd.findFirstValid(cache.getAdsByCategory(getCacheId())));
    }

    protected void onLoadFailed(int code) {
        // The flag clears before the listener runs, so a listener that calls destroy2 again can
        // start a new load.
        loading = false;
        NativeAdEvents listener = this.listener;
        if (listener != null) {
            listener.onReward(this, this, code);
        }
        EventTracker tracker = this.tracker;
        tracker.track(AnalyticsEvent.LOAD_FAIL, tracker.buildFailure(this, String.valueOf(code), startTime, getRequestUri()));
    }

    /**
     * The viewer earned the shown ad's reward: the rewarded listener is told.
     */
    protected void onRewarded(RewardItem item) {
        if (rewardedListener != null) {
            rewardedListener.onUserRewarded(this, this, item);
        }
    }

    protected void onLoadSuccess(Object ad, boolean cached) {
        loading = false;
        // Fresh results are stamped and stored under the current cache id; results served from the
        // pool are not stored a second time.
        if (!cached) {
            loadedTime = System.currentTimeMillis();
            cacheAd(getCacheId(), ad);
        }
        if (released) {
            return;
        }
        NativeAdEvents listener = this.listener;
        if (listener != null) {
            listener.onExpand(this, this);
        }
        EventTracker tracker = this.tracker;
        tracker.track(AnalyticsEvent.LOAD_SUCCESS, tracker.buildSuccess(this, startTime, getRequestUri()));
    }

    /**
     * Tries this cache id's list first and then the default list, the two places getCachedAds can
     * return an entry from.
     */
    protected void removeCachedAd(LoadedAd cachedAd) {
        List<LoadedAd> cachedAds = cache.getAdsByCategory(getCacheId());
        if (cachedAds == null || !cachedAds.remove(cachedAd)) {
            List<LoadedAd> defaultAds = cache.getAdsByCategory("default_id");
            if (defaultAds != null) {
                defaultAds.remove(cachedAd);
            }
        }
    }

    /**
     * A subclass returning false turns off both storing results and serving them from the pool in
     * destroy2.
     */
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * Must end in onLoadSuccess or onLoadFailed, or the loading flag stays set and destroy2 starts
     * no further loads.
     */
    protected abstract void doLoad();

    @Override
    public String getPlacement() {
        return NativeAdUtils.extractId(this);
    }
}
