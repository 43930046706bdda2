/*
 * Serves one native ad placement. It loads native, custom format or Ad Manager banner ads through
 * the Mobile Ads SDK AdLoader, and turns a native ad that carries a survey id into a survey ad.
 * Results go into a pool shared by every placement built with the same cache id, and this class
 * builds, reuses and releases the views that show them. destroy2() tries the pool, then the retry
 * block, then creates an AdLoader. The loader's callbacks pool each ad and call handleLoadedAd,
 * which tells the listener through onExpand, or call notifyLoadError, which reports through
 * onReward. createPanelView then takes the ad out of the pool as currentAd, builds or reuses its
 * view, and watches attach and detach to record or force impressions.
 */
package com.torvitec.monetize.v2.nativead.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import config.AdAware;
import adconfig.AdConfig2;
import ads.sdk.AdController;
import com.torvonex.videoplayer.television.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.surveyAds.model.SurveyAdsResponse;

import app.wrappers.Wrappers;

import ads.nativead.AdInstance;
import ads.nativead.AdPriorityComparator;
import ads.nativead.AvailabilityCheck;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdRenderer;

import app.ads.data.AdLoadCallback;
import app.ads.data.TrackingViews;
import app.ads2.AdmobHelper;
import app.ads4.AdType;
import app.ads5.AdPool;
import app.ads5.ListVisitor;
import app.ads5.AdPrefs;
import app.ads5.IntentUtils;
import app.ads5.LruAdCache;
import app.ads5.MainExecutor;
import app.ads5.BlockTimer;
import app.download.DownloadStateDispatcher;
import com.torvitec.monetize.v2.appinstall.AppDownloadService;
import app.download.DownloadStateListener;
import app.navigation2.AutoHideLabel;
import app.navigation2.DeepLink2;
import app.navigation2.DeepLinkUtils;
import app.navigation2.PanelAd;
import app.navigation2.PanelNative;
import app.navigation2.TagHelper;
import app.net.DeviceInfo;

import display.ScreenInfo;

import logging.Logger;

import survey.SurveyAdView;
import survey.SurveyRequest;

import analytics.AnalyticsEvent;
import tracking.EventTracker;
import tracking.SessionEventTracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native ad placement whose loader can return native, custom format, banner or survey ads.
 * Loaded ads are kept in a cache shared by placements with the same cache id.
 */
public class AdmobNativeAd extends AdListener implements PanelAd, AvailabilityCheck, AdAware, DownloadStateListener, LifecycleObserver, AdInstance {

    protected final Context context;
    /**
     * The constructor casts its AdType argument to NativeAdType, so any other AdType throws
     * ClassCastException there; this type supplies the type name, supportsBanner() and loadInto()
     * used by the loader.
     */
    protected final com.torvitec.monetize.v2.nativead.internal.AdType.NativeAdType adType;
    protected final String adUnitId;
    protected final DeepLink2 adSource;
    /**
     * How many times the impression checker may run for a shown ad the SDK has not reported as
     * impressed before it is forced to impressed and tracked as not shown; a missing or zero
     * config value becomes 3.
     */
    protected final int forceImpressCount;
    /**
     * Set by destroy2() and cleared by each load result, the timeout and failWith(NO_SUCH_ID);
     * while set, destroy2() refuses to start another load and canShow() returns true.
     */
    protected AdLoader loader;
    protected final JSONObject config;
    private final MainExecutor handler;
    private final int layoutRes;
    /**
     * Set by setIndex() and -1 until then; each new AdLoader copies the value at creation and
     * stamps it on every LoadedAd it builds.
     */
    protected int loadState = -1;
    /**
     * Replaced with a fresh SessionEventTracker before each network load and handed to that
     * loader, so load events and this placement's later click, impression and not-shown events go
     * to the same tracker.
     */
    protected EventTracker eventReporter = new EventTracker();
    protected double ctaDimTimeSec;
    private final ImageView.ScaleType imageScaleType;
    /**
     * Keyed by the strings that appear in the bannerSize config array. It is static and shared by
     * every instance: loadAds adds each valid parsed "WxH" size and the adaptive size the first
     * time it meets them, so later loads look them up instead of recomputing.
     */
    public static final Map<String, AdSize> bannerSizes = new HashMap<String, AdSize>();
    /**
     * Deep-link URI of adSource, filled on first use by getAdUri() and stamped on ads when they
     * are impressed, clicked or released.
     */
    protected Uri uri;
    /**
     * The ad this placement shows or is about to show. It is taken out of the pool when a view is
     * built for it, so other placements sharing the pool cannot show it too, and releaseAd and
     * releaseCurrentAd release and clear it.
     */
    protected LoadedAd currentAd;
    /**
     * Built when a call-to-action view is bound, shown each time the ad view attaches, and dropped
     * on detach.
     */
    protected AutoHideLabel impressionTracker;

    /**
     * Lifecycle of the screen hosting the last container; this object observes it so ON_DESTROY
     * runs releaseCurrentAd(). At most one lifecycle is observed at a time.
     */
    private Lifecycle lifecycle;
    private final boolean offlineAd;
    /**
     * The last distinct config given to setAdConfig(); its cache_id param picks the pool category
     * fetchCachedAd() reads and the value AdLoader checks ad headers against.
     */
    protected AdConfig2 adRequest;

    /**
     * The wrapped listener set by addListener(). It hears onExpand for a ready ad, onReward with a
     * code on failure and onClick on open; when it is a NativeAdRenderer it also gets bind,
     * attach, detach and recycle calls.
     */
    private NativeAdEvents adListener;
    /**
     * Shares its id with the pool, so placements with the same cache id share one block; a no-fill
     * error blocks it and any ad from the network resets it.
     */
    BlockTimer retryPolicy;
    /**
     * Obtained through LruAdCache.getOrCreate with the cache id, so every placement whose unit id
     * and sorted banner sizes match works on the same lists of LoadedAd.
     */
    private AdPool<LoadedAd> adCache;

    static {
        // Sizes for the named keys config may list; AdLoader adds more keys at load time.
        bannerSizes.put("44x44", new AdSize(44, 44));
        bannerSizes.put("360x180", new AdSize(360, 180));
        bannerSizes.put("320x150", new AdSize(320, 150));
        bannerSizes.put("328x230", new AdSize(328, 230));
        bannerSizes.put("328x200", new AdSize(328, 200));

        bannerSizes.put("320x50", AdSize.BANNER);
        bannerSizes.put("468x60", AdSize.FULL_BANNER);
        bannerSizes.put("320x100", AdSize.LARGE_BANNER);
        bannerSizes.put("728x90", AdSize.LEADERBOARD);
        bannerSizes.put("300x250", AdSize.MEDIUM_RECTANGLE);
        bannerSizes.put("300x200", new AdSize(300, 200));
        bannerSizes.put("160x600", AdSize.WIDE_SKYSCRAPER);
        bannerSizes.put("SMART_BANNER", AdSize.SMART_BANNER);
        bannerSizes.put("FLUID", AdSize.FLUID);
        bannerSizes.put("SEARCH", AdSize.SEARCH);
    }

    /**
     * Reads its settings from config without a null check, so config must be non-null here even
     * though buildBannerSizeSuffix tests it.
     */
    public AdmobNativeAd(Context context, final com.torvitec.monetize.v2.nativead.internal.AdType adType, String adUnitId, int layout, DeepLink2 adSource, JSONObject config) {
        this.context = context;
        this.adType = (com.torvitec.monetize.v2.nativead.internal.AdType.NativeAdType) adType;
        this.adUnitId = adUnitId;
        this.layoutRes = layout;
        this.adSource = adSource;
        this.config = config;
        this.handler = MainExecutor.getInstance();
        
        // An unknown or "default" value falls through parseScaleType to CENTER_CROP.
        imageScaleType = parseScaleType(config.optString("imageFit", "default"));
        int forceImpCount = config.optInt("forceImpressCount", 0);
        // A negative value is kept as is, and createPanelView then never schedules the impression
        // checker because it tests forceImpressCount > 0.
        this.forceImpressCount = forceImpCount == 0 ? 3 : forceImpCount;
        this.offlineAd = config.optBoolean("offlineAd", false);
        // Example: unit "u" with bannerSize ["320x50", "300x250"] gives cache id
        // "u_300x250_320x50", the same as for ["300x250", "320x50"], so both placements share this
        // pool and the retry block below.
        this.adCache = LruAdCache.getOrCreate(buildCacheId(), 5, new AdPriorityComparator());
        
        // The config value wins over the controller default; BlockTimer.create gets the same cache
        // id as the pool.
        int retryPolicyInSec = config.optInt("noFillTimeoutInSec", AdController.getInstance().getNoFillTimeoutInSec());
        retryPolicy = BlockTimer.create(buildCacheId(), retryPolicyInSec);

        this.ctaDimTimeSec = config.optDouble("ctaButtonDimTimeInSec", 0);
    }

    /**
     * The loader copies loadState, adRequest and eventReporter as they are at this moment; later
     * changes to these fields do not reach a loader already running.
     */
    protected AdLoader createLoader() {
        return new AdLoader(this, context, adUnitId, getType(), loadState, adSource, config, adRequest, eventReporter);
    }

    /**
     * Accepts only "WxH" with digits on both sides, width 1 to 1000 and height 1 to 500, else
     * null. "320x60" gives 320 by 60; "320x600", "x50" and "320X50" give null, the last because
     * the split is on lowercase x. A digit run too long for int throws NumberFormatException,
     * which loadAds catches for that entry.
     */
    protected static AdSize parseBannerSize(String bannerSize) {
        if (TextUtils.isEmpty(bannerSize)) return null;
        String[] wh = bannerSize.split("x");
        AdSize bSize = null;
        if (wh.length == 2 && !TextUtils.isEmpty(wh[0]) && TextUtils.isDigitsOnly(wh[0])
                && !TextUtils.isEmpty(wh[1])  && TextUtils.isDigitsOnly(wh[1])) {
            int width = Integer.parseInt(wh[0]);
            int height = Integer.parseInt(wh[1]);
            if (height > 0 && height <= 500 && width > 0 && width <= 1000) {
                bSize = new AdSize(width, height);
            }
        }
        return bSize;
    }

    private String buildCacheId() {
        return adUnitId + buildBannerSizeSuffix();
    }

    /**
     * Sorting makes the suffix independent of the array's order. Any exception while reading the
     * array drops the whole suffix, and an empty or missing array gives "", so the cache id is
     * then the bare unit id.
     */
    private String buildBannerSizeSuffix() {
        if (config != null) {
            JSONArray bSizesJson = config.optJSONArray("bannerSize");
            if (bSizesJson != null && bSizesJson.length() > 0) {
                try {
                    List<String> sizes = new ArrayList<String>();
                    for (int i = 0; i < bSizesJson.length(); i++) {
                        String size = bSizesJson.getString(i);
                        if (null != size) sizes.add(size);
                    }
                    if (sizes.size() > 0) {
                        Collections.sort(sizes, String.CASE_INSENSITIVE_ORDER);
                        return "_" + TextUtils.join("_", sizes);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return "";
    }

    /**
     * Null when there is no config or no params; fetchCachedAd passes that value straight to the
     * pool as the category.
     */
    private static String cacheIdOf(AdConfig2 config) {
        return config != null && config.getParams() != null ? config.getParams().get("cache_id") : null;
    }

    /**
     * Reports the offlineAd config flag, not whether an ad is loaded; isLoaded() answers that.
     */
    @Override
    public boolean isAvailable() {
        return this.offlineAd;
    }

    @Override
    public boolean isPreloadReady() {
        return false;
    }

    @Override
    public boolean isInAllView() {
        return false;
    }

    /**
     * Drawable of the first image only; null when the ad, the list or its first entry is missing.
     */
    private Drawable getFirstImage(NativeAd item) {
        if (item == null) return null;
        List<NativeAd.Image> images = item.getImages();
        NativeAd.Image image;
        if (images != null && !images.isEmpty() && (image = images.get(0)) != null) {
            return image.getDrawable();
        }
        return null;
    }

    /**
     * Reads the custom format asset named "Image"; null when the ad or the asset is missing.
     */
    private Drawable getImageDrawable(NativeCustomFormatAd item) {
        if (item == null) return null;
        NativeAd.Image image;
        if ((image = item.getImage("Image")) != null) {
            return image.getDrawable();
        }
        return null;
    }

    /**
     * Inflates without attaching, then copies the inflated root's declared width and height into
     * the parent's own layout params, so the container takes the ad layout's size on its next
     * layout pass.
     */
    private View inflateCustomView(NativeCustomFormatAd item, LayoutInflater inflater, ViewGroup viewGroup, int layoutId) {
        View adView = inflater.inflate(layoutId, viewGroup, false);
        if (viewGroup != null) {
            ViewGroup.LayoutParams p1 = viewGroup.getLayoutParams();
            ViewGroup.LayoutParams p2 = adView.getLayoutParams();
            if (p1 != null && p2 != null) {
                p1.width = p2.width;
                p1.height = p2.height;
            }
        }
        bindCustomViews(item, adView);

        return adView;
    }

    /**
     * Drops only entries whose type is MX_INTERNAL_AD. They are collected first and removed after
     * the loop, because removing inside a for-each over the list throws
     * ConcurrentModificationException; the release skips its own pool removal since this visitor
     * edits the list itself.
     */
    private ListVisitor<LoadedAd> createRemoveInternalListener() {
        return new ListVisitor<LoadedAd>() {
            @Override
            public void accept(List<LoadedAd> list) {
                List<LoadedAd> remove = new LinkedList<>();
                for (LoadedAd item : list) {
                    if (getAdType(item) == AdType.MX_INTERNAL_AD) {
                        remove.add(item);
                        releaseAdWithReason(item, Reason.RESET_ADS, true);
                    }
                }
                list.removeAll(remove);
            }
        };
    }

    private AdType getAdType(LoadedAd item) {
        Object admobAd = item == null ? null : item.getAd();
        return AdExtras.getAdvType(admobAd);
    }

    /**
     * Matching ignores case, so "FitXY" and "fitxy" both give FIT_XY; null and any unlisted value
     * give CENTER_CROP.
     */
    private ImageView.ScaleType parseScaleType(String scaleType) {
        if (scaleType == null) {
            return ImageView.ScaleType.CENTER_CROP;
        }
        switch (scaleType.toLowerCase()) {
            case "fitcenter" : return ImageView.ScaleType.FIT_CENTER;
            case "fitstart" : return ImageView.ScaleType.FIT_START;
            case "fitend" : return ImageView.ScaleType.FIT_END;
            case "fitxy" : return ImageView.ScaleType.FIT_XY;
            case "center" : return ImageView.ScaleType.CENTER;
            case "centerinside" : return ImageView.ScaleType.CENTER_INSIDE;
            default: return ImageView.ScaleType.CENTER_CROP;
        }
    }

    private View createSurveyView(ViewGroup container, SurveyAdView ad) {
        return ad.createView(container);
    }

    /**
     * True only when the advertiser contains "MXInternal:" and the body contains "999"; an empty
     * advertiser or body returns false at once.
     */
    private boolean isFakeAd(NativeAd item) {
        String advertiser = item.getAdvertiser();
        String body = item.getBody();

        if (TextUtils.isEmpty(advertiser)) return false;
        if (TextUtils.isEmpty(body)) return false;

        return advertiser.contains("MXInternal:") && body.contains("999");
    }

    /**
     * Only scheduled by disableClicksTemporarily after it has checked that the entry's view is a
     * ViewGroup.
     */
    private void restoreViewState(LoadedAd.ViewEntry entry) {
        ViewGroup container = (ViewGroup) entry.view;
        restoreViewTags(container);
    }

    /**
     * Runs 500 ms after each attach. Each run on an ad not yet impressed raises its attach count.
     * When the count reaches forceImpressCount, for example on the third run with the default 3,
     * the ad is marked impressed and tracked as NOT_SHOWN with ATTACHED_NOT_IMPRESSED. The count
     * lives on the LoadedAd, so it adds up across attach cycles and views.
     */
    private void checkImpression() {
        if (currentAd == null) return;
        if (!currentAd.isImpressed()) {
            currentAd.incrementAttachCount();
            if (currentAd.getAttachCount() == forceImpressCount) {
                currentAd.setImpressed(true);
                currentAd.setUri(getAdUri());

                Logger.info("AdmobNative", "impression failed: %s ad: %s", adUnitId, currentAd.getAd());
                eventReporter.trackWithReason(AnalyticsEvent.NOT_SHOWN, currentAd, Reason.ATTACHED_NOT_IMPRESSED.name());

                NativeAdEvents listener = adListener;
                if (listener instanceof NativeAdRenderer) {
                    NativeAdRenderer renderer = (NativeAdRenderer) listener;
                    renderer.onAdRecycled(this, this);
                }
            }
        }
    }

    /**
     * Held as one instance so removeCallbacks can cancel a pending run on reattach, detach and
     * destroy.
     */
    private final Runnable impressionChecker = () -> checkImpression();

    /**
     * Reports code 1000008 through the same onReward channel as load errors, but leaves the retry
     * policy untouched.
     */
    private void notifyLoadTimeout() {
        loader = null;
        NativeAdEvents listener = adListener;
        if (listener != null) {
            listener.onReward(this, this, 1000008);
        }
    }

    /**
     * Called when a native ad is ready. The ad can be new or from the cache.
     */
    private void onNativeAdLoaded(NativeAd unifiedNativeAd, boolean fromCache) {
        String from = fromCache ? "cache" : "ad server";
        Logger.info("AdmobNative","loaded unifiedNativeAd id:%s\tad:%s\tfrom %s", adUnitId, unifiedNativeAd, from);

        // A fake ad is reported as error -900000 instead of a success; that is not a no-fill code,
        // so notifyLoadError does not block the retry policy.
        if (isFakeAd(unifiedNativeAd)) {
            Logger.info("AdmobNative", "loaded fake ad: %s", adUnitId);
            notifyLoadError(-900000);
            return;
        }

        loader = null;
        NativeAdEvents listener = adListener;
        if (listener != null) {
            listener.onExpand(this, this);
        }
    }

    private void onCustomTemplateLoaded(NativeCustomFormatAd item, boolean fromCache) {
        String from = fromCache ? "cache" : "ad server";
        Logger.info("AdmobNative","loaded custom Template id:%s\tad:%s\tfrom %s", adUnitId, item, from);

        loader = null;
        NativeAdEvents listener = adListener;
        if (listener != null) {
            listener.onExpand(this, this);
        }
    }

    private void onAppInstallAdLoaded(AdManagerAdView bannerAd, boolean fromCache) {
        String from = fromCache ? "cache" : "ad server";
        Logger.info("AdmobNative","loaded unifiedNativeAd id:%s\tad:%s\tfrom %s", adUnitId, bannerAd, from);

        loader = null;
        AdmobHelper.prepare(bannerAd);
        // With this object as the banner's AdListener, the banner's impression and open callbacks
        // reach onAdImpression and onAdOpened below, the same handlers native ads reach through
        // the AdLoader's listener.
        bannerAd.setAdListener(this);

        NativeAdEvents listener = adListener;
        if (listener != null) {
            listener.onExpand(this, this);
        }
    }

    /**
     * Survey ads reach this handler only from AdLoader's survey request, after a survey view was
     * built from a native ad.
     */
    private void onSurveyAdLoaded(SurveyAdView surveyAdView, boolean fromCache) {
        String from = fromCache ? "cache" : "ad server";
        Logger.info("AdmobNative","loaded SurveyAd id:%s\tad:%s\tfrom %s", adUnitId, surveyAdView, from);

        loader = null;
        NativeAdEvents listener = adListener;
        if (listener != null) {
            listener.onExpand(this, this);
        }
    }

    /**
     * Retry policy success is counted only for ads that came from the network. For an unknown ad
     * type this returns false, so destroy2() goes on to request a new ad.
     */
    private boolean handleLoadedAd(final LoadedAd ad, final boolean fromCache) {
        // Only an ad from the network clears the no-fill block; serving from the pool leaves an
        // active block in place.
        if (!fromCache) getRetryPolicy().reset();
        if (ad.getAd() instanceof AdManagerAdView) {
            onAppInstallAdLoaded((AdManagerAdView) ad.getAd(), fromCache);
            return true;
        } else if (ad.getAd() instanceof NativeAd) {
            // A fake native ad leaves the pool before it is reported as an error, so the next
            // loadFromCache() does not pick it up again.
            if (isFakeAd((NativeAd) ad.getAd())) removeAdFromCache(ad);
            onNativeAdLoaded((NativeAd) ad.getAd(), fromCache);
            return true;
        } else if (ad.getAd() instanceof NativeCustomFormatAd) {
            onCustomTemplateLoaded((NativeCustomFormatAd) ad.getAd(), fromCache);
            return true;
        } else if (ad.getAd() instanceof SurveyAdView) {
            onSurveyAdLoaded((SurveyAdView) ad.getAd(), fromCache);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on open. Only an ad carrying an app install id is recorded, and its tracking params are
     * stored under that id in the download dispatcher before the service starts.
     */
    private void trackAppInstall() {
        Object admobAd = currentAd == null ? null : currentAd.getAd();
        String appInstallId = AdExtras.getAppInstallId(admobAd);
        if (!TextUtils.isEmpty(appInstallId)) {
            DownloadStateDispatcher.getInstance().putExtra(appInstallId, buildTrackingParams(appInstallId));
            // The service's package receiver reports the install to the dispatcher.
            context.startService(new Intent(context, AppDownloadService.class));
        }
    }

    /**
     * Expired cached entries are released with EXPIRED whatever the given reason is. Only the
     * current ad carries the caller's reason.
     */
    private void releaseAd(Reason reason) {
        // Iterates over a copy because entries are removed from the live list inside the loop;
        // skipCacheRemove is true for the same reason.
        adCache.forEachList(new ListVisitor<LoadedAd>() {
            @Override
            public void accept(List<LoadedAd> list) {
                for (LoadedAd ad : new ArrayList<>(list)) {
                    if (!LoadedAd.isExpired(ad)) continue;
                    list.remove(ad);
                    releaseAdWithReason(ad, Reason.EXPIRED, true);
                }
            }
        });

        // The observer is removed first, so a later ON_DESTROY does not release the same ad a
        // second time.
        detachLifecycle();

        // This overload also removes the current ad from the pool; a null current ad is ignored.
        releaseAd(currentAd, reason);

        currentAd = null;
        DownloadStateDispatcher.getInstance().removeListener(this);
    }

    /**
     * Runs for setAdConfig action 1: the current and expired ads are released first, then every
     * pooled ad of every category.
     */
    private void resetAds() {
        releaseAd(Reason.RESET_ADS);

        // Release every ad left in the cache as well.
        adCache.forEachList(new ListVisitor<LoadedAd>() {
            @Override
            public void accept(List<LoadedAd> list) {
                for (LoadedAd ad : list) releaseAdWithReason(ad, Reason.RESET_ADS, true);
                list.clear();
            }
        });
    }

    /**
     * Runs for action 0: besides the current and expired ads, only MX_INTERNAL_AD entries are
     * dropped, across all categories.
     */
    private void clearAds() {
        releaseAd(Reason.RESET_ADS);

        adCache.forEachList(createRemoveInternalListener());
    }

    /**
     * Runs for action 3 with the pool's own category, so MX_INTERNAL_AD entries of other
     * categories stay pooled.
     */
    private void clearAdsForKey(String placementKey) {
        releaseAd(Reason.RESET_ADS);

        adCache.forEachInCategory(placementKey, createRemoveInternalListener());
    }

    private void detachLifecycle() {
        if (lifecycle != null) lifecycle.removeObserver(this);
        lifecycle = null;
    }

    /**
     * Finds a LifecycleOwner in the container's context or, one level down, in a
     * ContextThemeWrapper's base context. A deeper wrapper chain yields none, and then no
     * ON_DESTROY release happens for this placement. Any earlier lifecycle is dropped first.
     */
    private void attachLifecycle(ViewGroup container) {
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
            lifecycle = null;
        }

        if (container.getContext() instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) container.getContext()).getLifecycle();
        } else
        if (container.getContext() instanceof ContextThemeWrapper) {
            if (((ContextThemeWrapper) container.getContext()).getBaseContext() instanceof LifecycleOwner) {
                lifecycle = ((LifecycleOwner) ((ContextThemeWrapper) container.getContext()).getBaseContext()).getLifecycle();
            }
        }

        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    /**
     * Populate a {@link View} object with custom template ad data.
     *
     * @param item A custom format ad object for getting resources.
     * @param view The {@link View} object where the ad resources will be populated.
     */
    private void bindCustomViews(final NativeCustomFormatAd item, View view) {
        // Binds the same assets as populateNativeAdView, but by custom format asset name, with
        // each view's click sent to performClick for that asset. Each block has its own try, so
        // one missing asset leaves the others bound.
        if (item == null) return;
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView bodyView = (TextView) view.findViewById(R.id.body);
        TextView ctaView = (TextView) view.findViewById(R.id.callToAction);
        TextView storeView = (TextView) view.findViewById(R.id.store);
        TextView labelView = (TextView) view.findViewById(R.id.label);
        // Store and advertiser both fall back to the subtitle view; when both texts are present,
        // the advertiser text, bound later, is the one that stays.
        if (storeView == null) storeView = (TextView) view.findViewById(R.id.subtitle);
        TextView advertiserView = (TextView) view.findViewById(R.id.advertiser);
        if (advertiserView == null) advertiserView = (TextView) view.findViewById(R.id.subtitle);
        ImageView bannerImageView = (ImageView) view.findViewById(R.id.mainImage);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        View progressBar = view.findViewById(R.id.progress);

        if (titleView != null) {
            try {
                CharSequence title = item.getText("Headline");
                titleView.setText(title);
                titleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        item.performClick("Headline");
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (bodyView != null) {
            try {
                CharSequence body = item.getText("Body");
                // An empty body hides the view instead of leaving a blank line.
                if (!TextUtils.isEmpty(body)) {
                    bodyView.setText(body);
                    bodyView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            item.performClick("Body");
                        }
                    });
                } else {
                    bodyView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            CharSequence callToAction = item.getText("Calltoaction");
            if (ctaView != null && !TextUtils.isEmpty(callToAction)) {
                ctaView.setText(callToAction);
                ctaView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        item.performClick("Calltoaction");
                    }
                });
                // The viewability label exists only when a call-to-action text was bound;
                // createPanelView and the attach listener show it.
                this.impressionTracker = createViewabilityTracker(item, view, ctaView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();;
        }

        try {
            if (iconView != null && item.getImage("Secondaryimage") != null) {
                iconView.setImageDrawable(item.getImage("Secondaryimage").getDrawable());
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        item.performClick("Secondaryimage");
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();;
        }

        if (storeView != null) {
            try {
                // A missing "Store" asset makes toString() throw; the catch leaves the view as
                // inflated, and the same holds for "Advertiser" below.
                CharSequence store = item.getText("Store").toString();
                if (!TextUtils.isEmpty(store)) {
                    storeView.setText(store);
                    storeView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            item.performClick("Store");
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (advertiserView != null) {
            try {
                CharSequence advertiser = item.getText("Advertiser").toString();
                if (!TextUtils.isEmpty(advertiser)) {
                    advertiserView.setText(advertiser);
                    advertiserView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            item.performClick("Advertiser");
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (bannerImageView != null) {
            try {
                VideoController vc = item.getVideoController();
                ViewGroup bannerImageParent = (ViewGroup) bannerImageView.getParent();
                // With video content, the SDK's media view is inserted at the image view's index,
                // ahead of it; otherwise the image view gets the "MainImage" drawable.
                if (vc.hasVideoContent()) {
                    bannerImageParent.addView(item.getVideoMediaView(), bannerImageParent.indexOfChild(bannerImageView));
                } else {
                    bannerImageView.setImageDrawable(item.getImage("MainImage").getDrawable());
                }
                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        item.performClick("MainImage");
                    }
                });

                // A non-empty "impTrackJs" asset adds an impression tracking view to the same
                // parent.
                String impJs = item.getText("impTrackJs") == null ? null : String.valueOf(item.getText("impTrackJs"));
                if (!TextUtils.isEmpty(impJs)) {
                    bannerImageParent.addView(TrackingViews.createImpressionView(context, impJs));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (imageView != null) {
            Drawable image = getImageDrawable(item);
            if (image != null) {
                imageView.setImageDrawable(image);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        item.performClick("Image");
                    }
                });
            }
        }
    }

    /**
     * Passes the current ad's targeting extra to AdPrefs.recordHouseTargeting; with no current ad,
     * AdExtras is asked with null.
     */
    private void trackClick() {
        LoadedAd adm = currentAd;
        Object admobAd = adm == null ? null : adm.getAd();
        String targeting = AdExtras.getTargeting(admobAd);
        AdPrefs.recordHouseTargeting(context, targeting);
    }

    /**
     * Only for ads with a watchlist id: the whole view tree is disabled right after a click and
     * restored 1000 ms later. currentAd is not checked here because the caller, onAdOpened, checks
     * it first.
     */
    private void disableClicksTemporarily(Object admobAd) {
        String watchList = AdExtras.getWatchlistId(admobAd);
        if (!TextUtils.isEmpty(watchList)) {
            LoadedAd.ViewEntry entry = currentAd.getViewEntry();
            if (entry == null) return;
            if (entry.view == null || !(entry.view instanceof ViewGroup)) return;
            ViewGroup container = (ViewGroup) entry.view;
            disableViewTree(container);
            handler.schedule(() -> restoreViewState(entry), 1000);
        }
    }

    private AutoHideLabel createViewabilityTracker(Object admobAd, View viewForAnimation, TextView cta) {
        String boxColor = AdExtras.getCtaBoxColor(admobAd);
        String textColor = AdExtras.getCtaTextColor(admobAd);
        return new AutoHideLabel(viewForAnimation, cta, boxColor, textColor, 0, ctaDimTimeSec);
    }

    /**
     * The layoutRes parameter shadows the field; createPanelView passes whatever layout it was
     * given.
     */
    private View createAdView(ViewGroup parent, int layoutRes) {
        // When no ad is current, the first valid pooled ad becomes current. Either way it leaves
        // the pool here, so no other placement sharing the pool can show it too.
        if (currentAd == null) currentAd = fetchCachedAd();
        removeAdFromCache(currentAd);
        // Stops download callbacks left from an earlier ad; trackDownloadState adds this listener
        // back when the ad has an install id.
        DownloadStateDispatcher.getInstance().removeListener(this);
        Object ad = currentAd == null ? null : currentAd.getAd();

        // The ad's load callback gets this placement as its AdListener. When that callback is an
        // AdLoader, onLoaded stores it, so the SDK's impression and open events for this ad reach
        // the placement now showing it rather than the one that loaded it.
        if (currentAd != null && currentAd.getLoadCallback() != null) {
            currentAd.getLoadCallback().onLoaded(this);
        }

        NativeAd nativeAd = null;
        AdManagerAdView appInstallAd = null;
        NativeCustomFormatAd customTemplateAd = null;
        SurveyAdView surveyAdView = null;

        if (ad instanceof AdManagerAdView) {
            appInstallAd = (AdManagerAdView) ad;
        } else if (ad instanceof NativeAd) {
            nativeAd = (NativeAd) ad;
        } else if (ad instanceof NativeCustomFormatAd) {
            customTemplateAd = (NativeCustomFormatAd) ad;
        } else if (ad instanceof SurveyAdView) {
            surveyAdView = (SurveyAdView) ad;
        }

        disableViewTreeIfNeeded(parent, currentAd);

        // A banner is its own view. It is detached from any earlier parent, since a view that has
        // a parent cannot be added elsewhere, and returned without inflation or a cached view
        // entry.
        if (appInstallAd != null) {
            ViewParent bannerParent = appInstallAd.getParent();
            if (bannerParent instanceof ViewGroup) {
                ((ViewGroup) bannerParent).removeView(appInstallAd);
            }
            return appInstallAd;
        }

        // Reuse the view already built for this layout.
        if (currentAd != null && currentAd.getViewEntry() != null && currentAd.getViewEntry().type == layoutRes) {
            View view = currentAd.getViewEntry().view;
            // Download listening was dropped above, so it is added back for the reused view.
            trackDownloadState(currentAd.getAd());
            ViewParent nativeAdParent = view.getParent();
            PanelNative.debugForceLoad = true;
            if (nativeAdParent instanceof ViewGroup) {
                (((ViewGroup) nativeAdParent)).removeView(view);
            }
            PanelNative.debugForceLoad = false;
            return view;
        }

        // The parent's context is preferred so the inflated views use the parent's theme.
        Context context = parent != null ? parent.getContext(): this.context;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (customTemplateAd != null) {
            View view = inflateCustomView(customTemplateAd, inflater, parent, layoutRes);
            if (currentAd != null) {
                // Caches the view under its layout id so a later call with the same layout reuses
                // it.
                currentAd.setViewEntry(new LoadedAd.ViewEntry(layoutRes, view));
            }
            return view;
        }

        if (surveyAdView != null) {
            View view = createSurveyView(parent, surveyAdView);
            if (currentAd != null) {
                currentAd.setViewEntry(new LoadedAd.ViewEntry(layoutRes, view));
            }
            return view;
        }

        // Native ads are wrapped in the container layout with clipping off, so children may draw
        // past its bounds. populateNativeAdView casts this container through toNativeAdView, so
        // the container layout's root has to be a NativeAdView unless a subclass overrides that
        // cast.
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.native_ad_container, parent, false);
        parentView.setClipChildren(false);
        parentView.setClipToPadding(false);
        View adView = inflater.inflate(layoutRes, parentView, false);

        parentView.addView(adView);

        // The container has params only when a parent was passed to inflate, and then takes the ad
        // layout's declared size. With no current ad the unbound container is still returned,
        // because populateNativeAdView returns at once on null.
        ViewGroup.LayoutParams p1 = parentView.getLayoutParams();
        ViewGroup.LayoutParams p2 = adView.getLayoutParams();
        if (parent != null && p1 != null && p2 != null) {
            p1.width = p2.width;
            p1.height = p2.height;
        }

        populateNativeAdView(nativeAd, parentView);
        if (currentAd != null) {
            currentAd.setViewEntry(new LoadedAd.ViewEntry(layoutRes, parentView));
        }

        return parentView;
    }

    /**
     * Unlike the pool visitors, this path removes the ad from the pool itself.
     */
    private void releaseAd(LoadedAd ad, Reason reason) {
        releaseAdWithReason(ad, reason, false);
    }

    /**
     * shouldReleaseOnDestroy() is true in this class, so the SDK object is destroyed for any
     * reason here; a subclass returning false keeps it alive except on COMPONENT_DESTROY. An ad
     * never impressed is then tracked as NOT_SHOWN with the reason name, for example "EXPIRED" for
     * an unseen ad dropped from the pool.
     */
    private void releaseAdWithReason(LoadedAd ad, Reason reason, boolean skipCacheRemove) {
        if (ad == null) return;
        if (!skipCacheRemove) removeAdFromCache(ad);
        Object admobAd = ad.getAd();

        if (shouldReleaseOnDestroy() || reason == Reason.COMPONENT_DESTROY) {
            if (admobAd instanceof NativeAd) {
                ad.setReleased(true);
                ((NativeAd) admobAd).destroy();
                ad.setViewEntry(null);
            } else if (admobAd instanceof AdManagerAdView) {
                try {
                    ad.setReleased(true);
                    ((AdManagerAdView) admobAd).destroy();
                    ((AdManagerAdView) admobAd).setAdListener(null);
                    ad.setViewEntry(null);
                } catch (Exception ignored) {
                }
            } else if (admobAd instanceof NativeCustomFormatAd) {
                ad.setReleased(true);
                ((NativeCustomFormatAd) admobAd).destroy();
                ad.setViewEntry(null);
            } else if (admobAd instanceof SurveyAdView) {
                ad.setReleased(true);
                ((SurveyAdView) admobAd).getNativeAd().destroy();
                ad.setViewEntry(null);
            }
        }

        Logger.warn("AdmobNative", "release ad, id:%s\tad:%s", adUnitId, admobAd);
        if (ad.isImpressed()) return;

        ad.setUri(getAdUri());
        eventReporter.trackWithReason(AnalyticsEvent.NOT_SHOWN, ad, reason.name());
    }

    /**
     * The same instance or an equal config is ignored, so an action runs once per distinct config.
     * Actions 0, 1 and 3 clear ads as below; any other action, or a null config, only replaces the
     * stored request and with it the cache_id.
     */
    @Override
    public void setAdConfig(AdConfig2 config) {
        if (adRequest == config) return;
        if (adRequest != null && adRequest.equals(config)) return;
        this.adRequest = config;
        if (adRequest != null) {
            switch (adRequest.getAction()) {
                case 0: clearAds(); break;
                case 1: resetAds(); break;
                case 3: clearAdsForKey(adCache.getCategory()); break;
            }
        }
    }

    /**
     * Needs a current ad, since it reads that ad's load state; trackAppInstall calls it only after
     * finding an install id on that ad.
     */
    protected Map<String, Object> buildTrackingParams(String appInstallId) {
        Map<String, Object> args = new HashMap<String, Object>();

        args.put("appInstallId", appInstallId);
        return eventReporter.buildParams(this, currentAd.getLoadState(), args, getAdUri().toString());
    }

    @Override
    public boolean isExclusive() {
        return currentAd != null && currentAd.isExclusive();
    }

    @Override
    public JSONObject getExtrasJson() {
        return config;
    }

    /**
     * A peek: a pooled ad is returned but neither becomes current nor leaves the pool.
     */
    protected LoadedAd getOrCreateAd() {
        return currentAd == null ? fetchCachedAd() : currentAd;
    }

    /**
     * The category is the request's cache_id, which may be null; LoadedAd.findFirstValid picks
     * from the lists the pool returns.
     */
    protected LoadedAd fetchCachedAd() {
        return LoadedAd.findFirstValid(adCache.getAds(cacheIdOf(adRequest), true));
    }

    /**
     * Counts the first impression only. A repeat, or a report after checkImpression already forced
     * the flag, is ignored. The renderer's onAdRecycled runs here as in the forced case.
     */
    @Override
    public void onAdImpression() {
        if (currentAd == null) return;
        if (!currentAd.isImpressed()) {
            currentAd.setImpressed(true);
            currentAd.setUri(getAdUri());

            Logger.info("AdmobNative", "impression: %s ad: %s", adUnitId, currentAd.getAd());
            eventReporter.track(AnalyticsEvent.SHOWN, eventReporter.buildEventData(currentAd));

            NativeAdEvents listener = adListener;
            if (listener instanceof NativeAdRenderer) {
                NativeAdRenderer renderer = (NativeAdRenderer) listener;
                renderer.onAdRecycled(this, this);
            }
        }
    }

    /**
     * A child that is not a NativeAdView throws ClassCastException; subclasses can override this
     * to reach the NativeAdView another way.
     */
    protected NativeAdView toNativeAdView(View child) {
        return (NativeAdView) child;
    }

    /**
     * Steps run in order: house targeting, install tracking, download listening, the temporary
     * click block, then the clicked flag and CLICKED event. The listener hears onClick even when
     * no ad is current.
     */
    @Override
    public void onAdOpened() {
        Logger.info("AdmobNative","onAdOpened : %s", adUnitId);
        trackClick();
        trackAppInstall();
        if (currentAd != null) {
            trackDownloadState(currentAd.getAd());
            disableClicksTemporarily(currentAd.getAd());
            currentAd.setClicked(true);
            currentAd.setUri(getAdUri());
            eventReporter.track(AnalyticsEvent.CLICKED, eventReporter.buildEventData(currentAd));
        }
        NativeAdEvents listener = adListener;
        if (listener != null) {
            listener.onClick(this, this);
        }
    }

    /**
     * Looks at currentAd only, not at the pool.
     */
    public boolean hasCachedAd() {
        return LoadedAd.isAvailable(currentAd);
    }

    protected boolean isDebugAdsEnabled() {
        return AdController.getInstance().isDebugAds();
    }

    /**
     * The ad stays in the pool until createAdView removes it. A type handleLoadedAd does not know
     * returns false, so destroy2() goes on to the network.
     */
    protected boolean loadFromCache() {
        LoadedAd fetched = fetchCachedAd();
        if (fetched != null) {
            return handleLoadedAd(fetched, true);
        } else {
            return false;
        }
    }

    /**
     * Acts only for the current ad whose install id matches the source, ignoring case, and only
     * when its view has a call-to-action. State 0 restores clicks and keeps the text; 1 shows
     * open-app and restores; 2 shows downloading and disables the view only for an exclusive ad; 3
     * shows install and restores. Other states are ignored.
     */
    @Override
    public void onStateChanged(String source, int state) {
        if (currentAd == null) return;
        String appInstallId = AdExtras.getAppInstallId(currentAd.getAd());
        if (TextUtils.isEmpty(appInstallId)) return;
        if (!appInstallId.equalsIgnoreCase(source)) return;
        LoadedAd.ViewEntry view = currentAd.getViewEntry();
        if (view == null || view.view == null) return;
        TextView ctaView = (TextView) view.view.findViewById(R.id.callToAction);
        if (ctaView == null) return;
        switch (state) {
            case 0:
                if (view.view instanceof ViewGroup)
                    restoreViewTags((ViewGroup) view.view);
                break;
            case 1:
                ctaView.setText(R.string.openApp);
                if (view.view instanceof ViewGroup)
                    restoreViewTags((ViewGroup) view.view);
                break;
            case 2:
                ctaView.setText(R.string.downloading);
                if (view.view instanceof ViewGroup && currentAd.isExclusive())
                    disableViewTree((ViewGroup) view.view);
                break;
            case 3:
                ctaView.setText(R.string.install);
                if (view.view instanceof ViewGroup)
                    restoreViewTags((ViewGroup) view.view);
                break;
        }
    }

    /**
     * Called by destroy2() just before createLoader(), which hands this tracker to the new loader.
     */
    protected void resetLoader() {
        eventReporter = new SessionEventTracker();
    }

    /**
     * Only codes 3 and 9 count as no-fill for the retry policy. Every error clears the loader
     * first, so canShow() is already false when the listener hears about it.
     */
    protected void notifyLoadError(int error) {
        loader = null;
        if (error == AdRequest.ERROR_CODE_NO_FILL || error == AdRequest.ERROR_CODE_MEDIATION_NO_FILL) {
            getRetryPolicy().block();
        }
        NativeAdEvents listener = adListener;
        if (listener != null) {
            listener.onReward(this, this, error);
        }
    }

    /**
     * True while a load is in flight, not when an ad is ready; isLoaded() reports readiness.
     */
    @Override
    public boolean canShow() {
        return loader != null;
    }

    /**
     * An in-flight load wins, then the pool, then the retry block, so a pooled ad is served even
     * while the id is blocked. A blocked id reports 400404, which is not a no-fill code, so the
     * block is not extended.
     */
    @Override
    public void destroy2() {
        if (loader != null) {
            Logger.warn("AdmobNative","load ad when it is already in loading. %s" ,adUnitId);
            return;
        }

        if (loadFromCache()) {
            return;
        }

        if (getRetryPolicy().isBlocked()) {
            if (AdController.getInstance().isDebugMode()) {
                Logger.info("AdmobNative", "This id:%s is blocked for %s", adUnitId, getRetryPolicy().describe());
            }
            notifyLoadError(400404);
            return;
        }

        resetLoader();

        loader = createLoader();
        // A synchronous failure inside startLoad does not throw here; the loader reports it later
        // through scheduleTimeout.
        loader.startLoad();
    }

    @Override
    public void setIndex(int index) {
        // Only loaders created after this call see the new value.
        this.loadState = index;
    }

    @Override
    public View createPanelView(ViewGroup parent, boolean loadAd, int index) {
        // The index argument is passed to createAdView as the layout resource to inflate or reuse.
        View adView = createAdView(parent, index);

        // Without a parent no lifecycle is observed, so ON_DESTROY will not release this ad.
        if (parent != null) attachLifecycle(parent);

        if (null != impressionTracker) impressionTracker.showDarkStyle();

        NativeAdEvents listener = adListener;
        if (listener instanceof NativeAdRenderer) {
            NativeAdRenderer renderer = (NativeAdRenderer) listener;
            renderer.bindView(adView, parent, this, this);
        }

        // This listener serves one attach and detach cycle because it removes itself on detach;
        // showing the view again needs another createPanelView call.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reattaching cancels a pending check and starts a fresh 500 ms wait, so only a
                // view that stays attached that long raises the attach count.
                handler.removeCallbacks(impressionChecker);
                if (forceImpressCount > 0) handler.schedule(impressionChecker, 500);
                NativeAdEvents listener = adListener;
                if (listener instanceof NativeAdRenderer) {
                    NativeAdRenderer renderer = (NativeAdRenderer) listener;
                    renderer.onAdAttached(AdmobNativeAd.this, AdmobNativeAd.this);
                }

                // Custom format impressions are recorded by hand on each attach.
                if (currentAd != null && currentAd.getAd() instanceof NativeCustomFormatAd) {
                    ((NativeCustomFormatAd) currentAd.getAd()).recordImpression();
                }

                if (null != impressionTracker) impressionTracker.show();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Dropping the label here means the next bind builds a new one.
                impressionTracker = null;
                handler.removeCallbacks(impressionChecker);
                v.removeOnAttachStateChangeListener(this);
                NativeAdEvents listener = adListener;
                if (listener instanceof NativeAdRenderer) {
                    NativeAdRenderer renderer = (NativeAdRenderer) listener;
                    renderer.onAdDetached(AdmobNativeAd.this, AdmobNativeAd.this);
                }
            }
        });

        return adView;
    }

    @Override
    public void failWith(Reason reason) {
        // Releases the current ad with the given reason and expired pooled ads with EXPIRED,
        // whatever the reason.
        releaseAd(reason);

        AdLoader current = loader;
        // Only NO_SUCH_ID cancels the in-flight loader: its results are still pooled but no longer
        // reported to this placement.
        if (current != null && reason == Reason.NO_SUCH_ID) {
            current.markCancelled();
            loader = null;
        }
    }

    @Override
    public String getId() {
        return adUnitId;
    }

    @Override
    public String getType() {
        return adType.getTypeName();
    }

    protected void removeAdFromCache(final LoadedAd item) {
        // Removes the item from every category's list.
        adCache.forEachList(new ListVisitor<LoadedAd>() {
            @Override
            public void accept(List<LoadedAd> list) {
                list.remove(item);
            }
        });
    }

    @Override
    public <T extends ads.nativead.NativeAd> void addListener(NativeAdEvents<T> listener) {
        // A new listener replaces the old one; only one is kept.
        adListener = Wrappers.wrap(listener);
    }

    @Override
    public String getPlacement() {
        // Uses a peek, so the pooled ad stays available. Returns the URL-decoded ad extension, for
        // example "a%20b" becomes "a b", or null when there is no ad, no extension, or decoding
        // fails.
        LoadedAd item = getOrCreateAd();
        if (item == null) return null;
        try {
            Object admobAd = item.getAd();
            String adExtension = AdExtras.getAdExtension(admobAd);
            if (adExtension == null) return null;
            return URLDecoder.decode(adExtension, "UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean isLoaded() {
        // True when the current ad is available or the pool holds a valid ad for the request's
        // cache_id.
        return hasCachedAd() || fetchCachedAd() != null;
    }

    @Override
    public boolean isImpressed() {
        return currentAd != null && currentAd.isImpressed();
    }

    @Override
    public View getPanelView(ViewGroup parent, boolean loadAd) {
        // The full-screen view (NativeInterstitialAdActivity): an ad built with no layout (-1) takes
        // the native interstitial's.
        return createPanelView(parent, loadAd, layoutRes != -1 ? layoutRes : R.layout.native_interstitial_ad_view);
    }

    @Override
    public BlockTimer getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * Undoes disableViewTree from the saved tags; a view without a saved Boolean keeps its present
     * state. The tags are cleared, so a second restore changes nothing.
     */
    protected void restoreViewTags(ViewGroup view) {
        Object enabled = view.getTag(R.id.enabledTag);
        Object clickable = view.getTag(R.id.clickableTag);
        view.setTag(R.id.enabledTag, null);
        view.setTag(R.id.clickableTag, null);
        if (enabled instanceof Boolean) view.setEnabled((Boolean) enabled);
        if (clickable instanceof Boolean) view.setClickable((Boolean) clickable);

        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                restoreViewTags((ViewGroup) child);
            } else {
                enabled = child.getTag(R.id.enabledTag);
                clickable = child.getTag(R.id.clickableTag);

                if (enabled instanceof Boolean) child.setEnabled((Boolean) enabled);
                if (clickable instanceof Boolean) child.setClickable((Boolean) clickable);

                child.setTag(R.id.enabledTag, null);
                child.setTag(R.id.clickableTag, null);
            }
        }
    }

    /**
     * Populate a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    protected void populateNativeAdView(final NativeAd nativeAd, View adView) {
        // Nothing is bound for a null ad, leaving the container as inflated.
        if (nativeAd == null) return;

        // Asset views found here are registered with the NativeAdView so the SDK handles their
        // clicks; each block has its own try, so one failing asset leaves the rest bound.
        NativeAdView unifiedNativeAdView = toNativeAdView(adView);
        ImageView iconView = (ImageView) adView.findViewById(R.id.icon);
        TextView titleView = (TextView) adView.findViewById(R.id.title);
        TextView bodyView = (TextView) adView.findViewById(R.id.body);
        TextView ctaView = (TextView) adView.findViewById(R.id.callToAction);
        TextView storeView = (TextView) adView.findViewById(R.id.store);
        TextView labelView = (TextView) adView.findViewById(R.id.label);
        if (storeView == null) storeView = (TextView) adView.findViewById(R.id.subtitle);
        TextView advertiserView = (TextView) adView.findViewById(R.id.advertiser);
        if (advertiserView == null) advertiserView = (TextView) adView.findViewById(R.id.subtitle);
        ImageView bannerImageView = (ImageView) adView.findViewById(R.id.mainImage);
        ImageView imageView = (ImageView) adView.findViewById(R.id.image);
        View progressBar = adView.findViewById(R.id.progress);

        if (titleView != null) {
            try {
                titleView.setText(nativeAd.getHeadline());
                unifiedNativeAdView.setHeadlineView(titleView);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        if (bodyView != null) {
            try {
                String body = nativeAd.getBody();
                if (!TextUtils.isEmpty(body)) {
                    bodyView.setText(body);
                    // The tooltip carries the full body text.
                    TooltipCompat.setTooltipText(bodyView, body);
                } else {
                    bodyView.setVisibility(View.GONE);
                }
                unifiedNativeAdView.setBodyView(bodyView);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        try {
            String cta = nativeAd.getCallToAction();
            if (ctaView != null && !TextUtils.isEmpty(cta)) {
                ctaView.setText(cta);
                unifiedNativeAdView.setCallToActionView(ctaView);
                this.impressionTracker = createViewabilityTracker(nativeAd, adView, ctaView);
            }
            // For an internal ad the whole ad view becomes the call-to-action view, replacing the
            // button set above.
            if (AdExtras.isInternalAd(nativeAd)) {
                unifiedNativeAdView.setCallToActionView(adView);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();;
        }

        try {
            if (iconView != null && nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                unifiedNativeAdView.setIconView(iconView);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (storeView != null) {
            try {
                String store = nativeAd.getStore();
                if (!TextUtils.isEmpty(store)) {
                    storeView.setText(store);
                    unifiedNativeAdView.setStoreView(storeView);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        Map<String, String> extras = AdExtras.getExtras(nativeAd);
        // The progress view is hidden for custom ads only.
        if (progressBar != null && AdExtras.isCustomAd(nativeAd)) progressBar.setVisibility(View.GONE);

        if (advertiserView != null) {
            try {
                // The advertiser text comes from the ad's extras, not from getAdvertiser(); an
                // empty value hides the view.
                String advertiser = AdExtras.getAdvertiser(nativeAd);
                if (!TextUtils.isEmpty(advertiser)) {
                    advertiserView.setText(advertiser);
                    unifiedNativeAdView.setAdvertiserView(advertiserView);
                } else {
                    advertiserView.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        if (bannerImageView != null) {
            try {
                // The image view is swapped for a MediaView with the same layout params, id and
                // index, so later lookups of that id find the MediaView; both get the imageFit
                // scale type.
                MediaView mediaView = new MediaView(bannerImageView.getContext());
                mediaView.setLayoutParams(bannerImageView.getLayoutParams());

                ViewGroup parent = (ViewGroup) bannerImageView.getParent();

                parent.addView(mediaView, parent.indexOfChild(bannerImageView));
                mediaView.setId(bannerImageView.getId());
                bannerImageView.setScaleType(imageScaleType);
                mediaView.setImageScaleType(imageScaleType);
                parent.removeView(bannerImageView);

                unifiedNativeAdView.setMediaView(mediaView);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        if (labelView != null) {
            // The label shows only when the extras carry one and is hidden otherwise.
            String label = AdExtras.getLabel(extras);
            if (!TextUtils.isEmpty(label)) {
                labelView.setText(label);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }

        if (imageView != null) {
            Drawable image = getFirstImage(nativeAd);
            if (image != null) {
                imageView.setImageDrawable(image);
            }
        }

        try {
            // When IntentUtils.canResolve accepts the install id with this device's package
            // manager, the call-to-action reads open-app instead of the ad's text; any error here
            // leaves the text unchanged.
            String appInstallId = AdExtras.getAppInstallId(nativeAd);
            if (!TextUtils.isEmpty(appInstallId) && IntentUtils.canResolve(appInstallId, context.getPackageManager()) && ctaView != null)
                ctaView.setText(R.string.openApp);
        } catch (Exception ignored) {}

        trackDownloadState(nativeAd);

        // The ad is set last, after every asset view is registered on the NativeAdView.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Runs on the observed lifecycle's ON_DESTROY. COMPONENT_DESTROY forces the SDK object's
     * destroy whatever shouldReleaseOnDestroy() returns, while pooled ads stay for other
     * placements.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void releaseCurrentAd() {
        detachLifecycle();
        if (currentAd != null) {
            releaseAdWithReason(currentAd, Reason.COMPONENT_DESTROY, false);
            currentAd = null;
        }

        if (handler != null) handler.removeCallbacks(impressionChecker);
    }

    /**
     * Download callbacks are wanted only for ads with an install id; an error leaves listening as
     * it was.
     */
    protected void trackDownloadState(Object ad) {
        try {
            String appInstallId = AdExtras.getAppInstallId(ad);
            if (!TextUtils.isEmpty(appInstallId))
                DownloadStateDispatcher.getInstance().addListener(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves each view's enabled and clickable state in tags before turning both off, for
     * restoreViewTags. A second call before a restore records the disabled state as the one to
     * restore.
     */
    protected void disableViewTree(ViewGroup container) {
        container.setTag(R.id.enabledTag, container.isEnabled());
        container.setTag(R.id.clickableTag, container.isClickable());
        container.setEnabled(false);
        container.setClickable(false);

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                disableViewTree((ViewGroup) view);
            } else {
                view.setTag(R.id.enabledTag, view.isEnabled());
                view.setTag(R.id.clickableTag, view.isClickable());
                view.setEnabled(false);
                view.setClickable(false);
            }
        }
    }

    /**
     * Computed once from adSource and reused after that.
     */
    protected Uri getAdUri() {
        if (uri == null) {
            uri = DeepLinkUtils.getUriOrEmpty(adSource);
        }
        return uri;
    }

    /**
     * Feeds VideoOptions.setStartMuted; false here, so video does not start muted unless a
     * subclass overrides this.
     */
    protected boolean isPreloadEnabled() {
        return false;
    }

    /**
     * True here, so every release destroys the SDK object; a subclass may return false to keep ads
     * alive.
     */
    protected boolean shouldReleaseOnDestroy() {
        return true;
    }

    public void disableViewTreeIfNeeded(ViewGroup parent, LoadedAd ad) {
        TagHelper.bindTagToAd(this, parent, ad);
    }

    /**
     * One load attempt for an owner. It copies the owner's state when built, adds each result to
     * the owner's pool, and calls back into the owner unless cancelled; a cancelled loader still
     * pools what arrives.
     */
    public static class AdLoader implements AdLoadCallback {

        protected final Context context;
        protected final String adUnitId;
        protected final AdmobNativeAd owner;
        protected final JSONObject config;
        protected String adTypeName;
        /**
         * Set through onLoaded; while set, impression and open events go to it instead of to
         * owner.
         */
        private AdListener externalListener;
        private com.google.android.gms.ads.AdLoader adLoader;
        /**
         * Set by markCancelled, which failWith calls for NO_SUCH_ID.
         */
        boolean cancelled;
        /**
         * Set when the load starts; becomes each LoadedAd's last-updated time and goes into
         * failure events.
         */
        private long startTime;
        private DeepLink2 adSource;
        private EventTracker eventTracker;
        private int loadState;
        private Runnable timeoutTask;
        private AdConfig2 request;
        /**
         * The request's cache_id at creation, checked against the html extra of each native ad
         * that arrives.
         */
        private final String cacheId;

        public AdLoader(AdmobNativeAd owner, Context context, String adUnitId, String adTypeName, int loadState, DeepLink2 adSource, JSONObject config, AdConfig2 request, EventTracker eventTracker) {
            this.owner = owner;
            this.context = context;
            this.adUnitId = adUnitId;
            this.config = config;
            this.adSource = adSource;
            this.adTypeName = adTypeName;
            this.loadState = loadState;
            this.request = request;
            this.cacheId = cacheIdOf(request);
            this.eventTracker = eventTracker;
        }

        /**
         * The dp width is the screen width in pixels over density, for example 1080 px at 2.625
         * gives 411. The result is stored under "ADAPTIVE_BANNER" in the shared map, and loadAds
         * looks the map up first, so later loads reuse this first size.
         */
        private static AdSize createAdaptiveBannerSize(Context context) {
            if (context == null) return null;
            ScreenInfo screenInfo = ScreenInfo.of(context);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (screenInfo.getWidth() / screenInfo.getDensity()));
            bannerSizes.put("ADAPTIVE_BANNER", adSize);

            return adSize;
        }

        /**
         * Uses the same dp width as above; with the default minWidth 0, any non-null context
         * passes.
         */
        private boolean isWideEnough(Context context, int minWidth) {
            if (context == null) return false;
            ScreenInfo screenInfo = ScreenInfo.of(context);
            int availableWidth = (int) (screenInfo.getWidth() / screenInfo.getDensity());
            return availableWidth >= minWidth;
        }

        @Override
        public void onLoaded(AdListener listener) {
            externalListener = listener;
        }

        public void markCancelled() {
            cancelled = true;
        }

        /**
         * The LoadedAd is built before deciding where it goes. When a cache_id was requested and a
         * non-empty html extra differs from it, ignoring case, the ad is still pooled under that
         * html category, so a placement asking for that id can use it, but this load fails with
         * 406. Otherwise the category is the html extra or, when that is empty, the pool's own
         * category.
         */
        private void onNativeAdReceived(final NativeAd item) {
            final LoadedAd adm = LoadedAd.builder()
                    .setAdId(adUnitId).setType(adTypeName)
                    .setSource(adSource.getType()).setRenderer(this).setLoadState(loadState)
                    .setLastUpdated(startTime).setData(item)
                    .build();
            String html = AdExtras.getHtml(item);
            if (cacheId != null && !TextUtils.isEmpty(html) && !cacheId.equalsIgnoreCase(html)) {
                owner.adCache.addAd(html, adm);
                adLoader = null;
                eventTracker.trackWithReason(AnalyticsEvent.LOAD_FAIL, adm,
                        "incorrect ad headers being received: requested for (" + cacheId + ") but got (" + html + ")");
                if (!cancelled) owner.notifyLoadError(406);
            } else {
                final String category = TextUtils.isEmpty(html) ? owner.adCache.getCategory() : html;
                final String surveyId = AdExtras.getSurveyId(item);
                // With a survey id the ad is not ready yet: a GET survey request runs, and only a
                // built SurveyAdView is pooled and handed on. Request errors, a null view and
                // cancel all end the load as errors, and the LOAD_SUCCESS event uses the native
                // ad's data.
                if (!TextUtils.isEmpty(surveyId)) {
                    new SurveyRequest.Builder()
                            .useGet()
                            .setSurveyId(surveyId)
                            .addParam("advertiseId", DeviceInfo.getInstance().getAdvertisingId())
                            .setListener(new SurveyRequest.ResponseListener() {
                                @Override
                                public void onError(int error) {
                                    if (!cancelled) owner.notifyLoadError(error);
                                }

                                @Override
                                public void onSuccess(SurveyAdsResponse response) {
                                    SurveyAdView surveyAdView = SurveyAdView.SurveyAdViewFactory.create(context, response, item, surveyId);
                                    if (surveyAdView == null) {
                                        if (!cancelled) owner.notifyLoadError(406);
                                    } else {
                                        LoadedAd surveyAd = LoadedAd.builder()
                                                .setAdId(adUnitId).setType(adTypeName)
                                                .setSource(adSource.getType()).setRenderer(AdLoader.this).setLoadState(loadState)
                                                .setLastUpdated(startTime).setData(surveyAdView)
                                                .build();
                                        owner.adCache.addAd(category, surveyAd);
                                        eventTracker.track(AnalyticsEvent.LOAD_SUCCESS, eventTracker.buildEventData(adm));
                                        if (!cancelled) owner.handleLoadedAd(surveyAd, false);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (!cancelled) owner.notifyLoadError(406);
                                }
                            }).build().send();
                } else {
                    owner.adCache.addAd(category, adm);
                    eventTracker.track(AnalyticsEvent.LOAD_SUCCESS, eventTracker.buildEventData(adm));
                    if (!cancelled) owner.handleLoadedAd(adm, false);
                }
            }

        }

        /**
         * Custom format ads always go into the pool's own category, with no header check.
         */
        private void onCustomTemplateReceived(NativeCustomFormatAd item) {
            LoadedAd adm = LoadedAd.builder()
                    .setAdId(adUnitId).setType(adTypeName).setLoadState(loadState)
                    .setSource(adSource.getType()).setRenderer(this).setLastUpdated(startTime).setData(item)
                    .build();
            owner.adCache.addAd(owner.adCache.getCategory(), adm);
            eventTracker.track(AnalyticsEvent.LOAD_SUCCESS, eventTracker.buildEventData(adm));
            if (!cancelled) owner.handleLoadedAd(adm, false);
        }

        /**
         * startLoad passes null, which makes adType.loadInto build and send the request; a
         * non-null request is sent as given.
         */
        protected void loadAds(AdManagerAdRequest bannerRequest) {
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);

            boolean wantsBanner = config.optBoolean("banner");
            // Native ads are requested unless the type supports banners and config asks for one.
            // Example: banner true with supportsBanner true requests only a banner plus any custom
            // formats; banner true with supportsBanner false requests both native and banner.
            boolean installAd = !owner.adType.supportsBanner() || !wantsBanner;
            if (installAd) {
                builder.forNativeAd(this::onNativeAdReceived);
            }

            if (wantsBanner) {
                List<AdSize> finalBannerSizes = new ArrayList<AdSize>(10);
                JSONArray bannerSizes = config.optJSONArray("bannerSize");
                // A size is kept when the screen is at least minScreenWidth dp wide or its height
                // is at most maxBannerHeightForSW, 100 by default. Example: minScreenWidth 400 on
                // a 360 dp screen keeps "320x50" and drops "300x250".
                int minScreenWidthForHeight = config.optInt("minScreenWidth");
                int maxBannerHeightForSW = config.optInt("maxBannerHeightForSW", 100);
                boolean wideEnough = isWideEnough(context, minScreenWidthForHeight);
                if (bannerSizes != null && bannerSizes.length() > 0) {
                    for (int i = 0; i < bannerSizes.length(); i++) {
                        try {
                            String sizeOption = bannerSizes.getString(i);
                            // Known keys come from the shared map; "ADAPTIVE_BANNER" in any case
                            // is computed from the screen, and any other key is parsed and added
                            // to the map when valid. A failing entry is skipped.
                            AdSize size = AdmobNativeAd.bannerSizes.get(sizeOption);
                            if (size == null) {
                                if ("ADAPTIVE_BANNER".equalsIgnoreCase(sizeOption)) {
                                    size = AdLoader.createAdaptiveBannerSize(context);
                                } else {
                                    size = parseBannerSize(sizeOption);
                                    if (size != null) AdmobNativeAd.bannerSizes.put(sizeOption, size);
                                }
                            }
                            if (size != null && (wideEnough || size.getHeight() <= maxBannerHeightForSW)) {
                                finalBannerSizes.add(size);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // With no usable size left, the standard 320x50 banner is requested.
                if (finalBannerSizes.size() == 0) {
                    finalBannerSizes.add(AdSize.BANNER);
                }

                AdSize[] sizes = new AdSize[finalBannerSizes.size()];
                finalBannerSizes.toArray(sizes);

                OnAdManagerAdViewLoadedListener callback = new OnAdManagerAdViewLoadedListener() {
                    @Override
                    public void onAdManagerAdViewLoaded(AdManagerAdView bannerAd) {
                        LoadedAd adm = LoadedAd.builder()
                                .setAdId(adUnitId).setType(adTypeName)
                                .setSource(adSource.getType()).setRenderer(AdLoader.this).setLoadState(loadState)
                                .setLastUpdated(startTime).setData(bannerAd)
                                .build();
                        // Banners always go into the pool's own category, with no header check.
                        owner.adCache.addAd(owner.adCache.getCategory(), adm);
                        eventTracker.track(AnalyticsEvent.LOAD_SUCCESS, eventTracker.buildEventData(adm));
                        if (!cancelled) owner.handleLoadedAd(adm, false);
                    }
                };
                builder.forAdManagerAdView(callback, sizes);
            }

            JSONArray customTemplates = config.optJSONArray("customTemplateIds");
            if (customTemplates != null && customTemplates.length() > 0) {
                NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener = this::onCustomTemplateReceived;
                for (int i = 0; i < customTemplates.length(); i++) {
                    // Every non-empty template id is registered with the same handler and no click
                    // handler.
                    String templateId = customTemplates.optString(i, null);
                    if (!TextUtils.isEmpty(templateId)) {
                        builder.forCustomFormatAd(templateId, listener, null);
                    }
                }
            }

            // Custom video controls are requested only when debug ads are on.
            VideoOptions adConfig = new VideoOptions.Builder()
                    .setStartMuted(owner.isPreloadEnabled())
                    .setCustomControlsRequested(owner.isDebugAdsEnabled())
                    .build();

            NativeAdOptions adRequest = new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(0)
                    .setVideoOptions(adConfig)
                    .build();
            com.google.android.gms.ads.AdLoader adLoaderHandle = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Logger.warn("AdmobNative", "failed : %s : %s", adUnitId, error);
                    // Clears only the SDK handle; owner.loader is cleared by notifyLoadError or,
                    // for a cancelled load, already by failWith.
                    adLoader = null;
                    eventTracker.track(AnalyticsEvent.LOAD_FAIL, eventTracker.buildErrorEvent(owner, error.getCode(), startTime));
                    if (!cancelled) owner.notifyLoadError(error.getCode());
                }

                @Override
                public void onAdImpression() {
                    if (externalListener != null) externalListener.onAdImpression();
                    else owner.onAdImpression();
                }

                @Override
                public void onAdOpened() {
                    if (externalListener != null) externalListener.onAdOpened();
                    else owner.onAdOpened();
                }
            }).withNativeAdOptions(adRequest)
                    .withAdManagerAdViewOptions(new AdManagerAdViewOptions.Builder().build())
                    .build();
            this.adLoader = adLoaderHandle;

            if (bannerRequest == null) {
                owner.adType.loadInto(adLoaderHandle, request, owner.offlineAd);
            } else {
                adLoaderHandle.loadAd(bannerRequest);
            }
        }

        /**
         * A synchronous failure inside startLoad is reported from a posted task 100 ms later, as
         * error 1000008, so the listener never hears about it inside the destroy2() call. A cancelled
         * loader stays silent.
         */
        void scheduleTimeout() {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // The task clears its own reference before notifying.
                    timeoutTask = null;
                    if (!cancelled) owner.notifyLoadTimeout();
                }
            };
            owner.handler.postDelayed(timeoutTask, 100L);
        }

        /**
         * Catches Throwable, errors included, so any setup failure in loadAds clears the SDK
         * handle and goes through scheduleTimeout instead of propagating.
         */
        public void startLoad() {
            Logger.info("AdmobNative","load : %s", adUnitId);

            try {
                startTime = System.currentTimeMillis();
                loadAds(null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                adLoader = null;
                scheduleTimeout();
            }
        }

    }
}
