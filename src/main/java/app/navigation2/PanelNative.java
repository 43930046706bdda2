/*
 * Runs one ad placement as a chain of PanelAd nodes. configure or setConfigFromPanel reads JSON
 * settings, builds an AdSlotController and appends one node per entry of the "ads" array. loadAd,
 * preloadAd and refreshAd then ask that controller to load a node. The controller reports back
 * through the Object-typed callbacks, which cast the holder to AdNode and update adFailed,
 * preloadType and failCount to decide on retries and preloads. Listener notices are posted on the
 * MainExecutor and go to the single listener, then the list, then the weak listener.
 */
package app.navigation2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ads.extras.AdExtrasUtils;
import ads.extras.AdFilter;
import ads.extras.AdFilterFactory;
import ads.extras.ExtendedAd;

import ads.nativead.AdEventDispatcher;
import ads.nativead.AvailabilityCheck;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdRenderer;

import ad.loader.AdSlotController;
import ad.loader.LoadPriority;
import ad.loader2.RequestSink;

import app.ads4.AdItem;
import app.ads4.AdNode;
import app.ads4.AdNodeChain;
import app.ads4.AdParser;

import app.ads5.MainExecutor;

import ads.core2.RemoteConfig;

import config.AdAware;
import adcore.AdConfig;
import adconfig.AdConfig2;
import adcore.AdGlobalListener;
import ads.sdk.AdController;

import com.torvitec.monetize.v2.nativead.internal.AdType;

import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelNative extends AdNodeChain<PanelAd> implements NativeAdRenderer, AdAware, ErrorViews, ExtendedAd, TransitionListener.Callback {

    private final RequestSink trackerFactory;

    private final Context context;
    private final DeepLink2 deepLink;
    private NativeAdEvents<PanelNative> listener;
    private AdParser adPolicy;
    /**
     * Length of the no-ad window; isInNoAdWindow multiplies it by 1000, and any value below 1
     * turns the window off.
     */
    private long noAdTimeSec = 0;
    private boolean scrollable = true;
    private CopyOnWriteArrayList<NativeAdEvents<PanelNative>> listeners;
    private String placementName;

    private AdSlotController<PanelAd> adLoader;
    private String tag;

    private int preloadType = 1;   //1:normal load, 2:load when current ad loaded, 3:load when current ad failed
    private boolean preload;//是否预加载
    private boolean preloadForStartup;
    private boolean parallelLoad;//是否并行加载
    private boolean refreshImpressedBannerAd;//banner曝光后是否刷新广告
    private boolean refreshImpressedAd;
    private boolean debugFlag = false;
    private boolean enabled = true;
    private boolean exclusive = true;//是否是独占模式
    private boolean inAllView = true;
    private int distanceFromPrevious = -1;
    private boolean loadEnabled = true;

    /**
     * Held weakly so this placement does not keep the listener alive; notices skip it once it has
     * been collected.
     */
    private WeakReference<NativeAdEvents<PanelNative>> weakListener;

    private long lastLoadTimeMs = -1;
    private String style;
    private int startPosition;
    private int interval;
    /**
     * Per-ad validity, handed to setIndex in milliseconds; applyConfig turns a missing, unparsable
     * or non-positive value into 3600.
     */
    private int validitySec;
    private int loadedRefreshRateSec;
    private int failedRefreshRateSec;
    private int failedRequestThreshold;
    /**
     * While set, requestLoad refuses refresh loads. It is set when a failure is not retried and
     * when onExpand runs, and cleared by clearFailedFlag.
     */
    private boolean adFailed;
    private TransitionListener clickHandler;
    private int timeIntervalSec;//两次广告之间的时间间隔（秒）
    private int displayTimeSec;//广告位显示的时间长度（秒）
    private int startTimeSec;//广告位从这个时间开始出现
    private boolean cacheView;
    /**
     * Set when an ad attaches; isNoAdTimeExpired measures the refresh interval from it.
     */
    private long lastLoadTime;
    private JSONObject configJson;
    private MainExecutor adPool;
    /**
     * Incremented on each retry in onReward, which stops retrying once it reaches 3, capping
     * retries at three over the object's life.
     */
    private int failCount = 0;

    /**
     * Stores the policy used by later load requests and, once the controller exists, passes it on
     * together with the chain head.
     */
    @Override
    public void setAdConfig(AdConfig2 adConfig) {
        this.adRequestPolicy = adConfig;
        if (adLoader != null) {
            adLoader.notifyBinding(getHead(), adConfig);
        }
    }

    private AdConfig2 adRequestPolicy;

    /**
     * Static, so the flag covers every instance; while true, shouldRetryOnFail returns false.
     */
    public static volatile boolean debugForceLoad = false;

    public PanelNative(Context context, String placementName, DeepLink2 callback, TransitionListener listener, AdParser adType, RequestSink adParams) {
        this.context = context;
        this.placementName = placementName;
        this.deepLink = callback;
        this.clickHandler = listener;
        this.trackerFactory = adParams;
        this.adPool = MainExecutor.getInstance();
        this.adPolicy = adType;
        // A null parser falls back to AdParser.DEFAULT, so loadAds can always call parse.
        if (this.adPolicy == null) {
            this.adPolicy = AdParser.DEFAULT;
        }

        // Copy-on-write, so the notification loops can iterate while listeners are added or
        // removed.
        listeners = new CopyOnWriteArrayList<>();
    }

    private void loadAds(JSONObject container) throws JSONException {
        // The variant key is tried first (for example, suffix "_b" reads "ads_b"), with plain
        // "ads" as the fallback. If neither array exists with entries, the method throws, and
        // applyConfig then disables the placement.
        JSONArray jsonArray = container.optJSONArray("ads" + AdConfig.getCurrent().getSuffix());
        if (jsonArray == null || jsonArray.length() <= 0) {
            jsonArray = container.optJSONArray("ads");
            if (jsonArray == null || jsonArray.length() <= 0) {
                throw new JSONException("no config ads for panel native");
            }
        }
        // The remote value gates the per-placement override. A remote value of -1 ignores the
        // container's forceImpressCount and uses -1. A remote value of 2 with a container value of
        // 5 gives 5.
        int defaultForceImpress = RemoteConfig.getInstance().getInt("panelNative", "forceImpressCount", -1);
        int forceImpressCount = defaultForceImpress;
        if (defaultForceImpress > -1) {
            forceImpressCount = container.optInt("forceImpressCount", defaultForceImpress);
        }
        String fit = container.optString("imageFit", "default");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject ad = jsonArray.getJSONObject(i);
            AdItem adEntry = adPolicy.parse(ad);
            // Entries the parser returns as null, and types without an AdType, are skipped without
            // error.
            if (adEntry != null) {
                // These container defaults go into the ad's own JSON only when the entry has no
                // value, and before createAd reads that JSON.
                if(!ad.has("imageFit")){
                    ad.put("imageFit", fit);
                }
                if(!ad.has("forceImpressCount")){
                    ad.put("forceImpressCount", forceImpressCount);
                }
                String type = adEntry.type;
                String id = adEntry.id;
                boolean houseOnly = adEntry.houseOnly;

                AdType adParser = AdType.get(type);
                if (adParser != null) {
                    NativeAd nativeAd = adParser.createAd(this.context, adParser, id, ad, this.deepLink, -1, this);
                    // One entry that does not produce a PanelAd aborts the rest of the list;
                    // applyConfig catches the exception and disables the placement.
                    if (!(nativeAd instanceof PanelAd)) {
                        throw new RuntimeException(type + " type error.");
                    }
                    if (nativeAd instanceof ResultCallback) {
                        ((ResultCallback) nativeAd).onResult(this);
                    }
                    // Available ads get the controller's delay and the others get the placement
                    // validity, both in milliseconds. For example, validitySec 3600 gives
                    // 3,600,000. An available ad with a delay of zero or less gets no setIndex
                    // call.
                    if (nativeAd instanceof AvailabilityCheck && ((AvailabilityCheck) nativeAd).isAvailable()) {
                        int delaySec = AdController.getInstance().getDelaySec();
                        if (delaySec > 0) {
                            nativeAd.setIndex(delaySec * 1000);
                        }
                    } else {
                        if (validitySec > 0) {
                            nativeAd.setIndex(validitySec * 1000);
                        }
                    }
                    // adLoader was already created by applyConfig, so under parallel loading the
                    // node gets the controller here; otherwise it gets this object.
                    AdNode<PanelAd> node = new AdNode<>((PanelAd) nativeAd, parallelLoad ? adLoader : this, houseOnly);
                    append(node);
                }
            }
        }
    }

    private void setPreloadType(int preloadType) {
        this.preloadType = preloadType;
    }

    /**
     * 解析配置
     */
    private JSONObject filterConfig(JSONObject config) {
        // enabled is reset first, so each call decides afresh. Only the string "1" under "enable"
        // passes, and AdController must then accept the config.
        enabled = true;
        if (config == null) {
            enabled = false;
            return null;
        }
        if (!"1".equals(config.optString("enable"))) {
            enabled = false;
            return null;
        }
        enabled = enabled && AdController.getInstance().isValidConfig(config);
        return enabled ? config : null;
    }

    /**
     * Walks from the head and returns the first node whose ad reports isPreloadReady, or null;
     * onReward uses it to pick the ad to destroy on error code -900000.
     */
    private AdNode<PanelAd> findReadyAd() {
        AdNode<PanelAd> node = getHead();
        while (node != null) {
            PanelAd ad = node.ad;
            if (ad.isPreloadReady()) {
                return node;
            }
            node = node.next;
        }
        return null;
    }

    private String preloadTypeName() {
        String typeName = "normal load";
        switch (preloadType) {
            case 2:
                typeName = "preload when current ad loaded";
                break;
            case 3:
                typeName = "preload when current ad failed";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * True once more than the controller's refresh time has passed since the last attach. Before
     * any attach, lastLoadTime is 0, so the difference is the full clock value.
     */
    private boolean isNoAdTimeExpired() {
        long now = System.currentTimeMillis();
        return now - lastLoadTime > AdController.getInstance().getRefreshTimeMs();
    }

    /**
     * Calls onExpire on all three listener kinds; configure posts this on the executor after every
     * reconfiguration, enabled or not.
     */
    private void notifyExpired() {
        if (listener != null) {
            listener.onExpire(this);
        }
        for (NativeAdEvents<PanelNative> adEvents : listeners) {
            adEvents.onExpire(this);
        }
        if (weakListener != null) {
            NativeAdEvents<PanelNative> expireListener = weakListener.get();
            if (expireListener != null) {
                expireListener.onExpire(PanelNative.this);
            }
        }
    }

    /**
     * Unlike the other notifiers, this one also informs the global listener, and does so before
     * the placement listeners.
     */
    private void notifyAdClicked(NativeAd ad) {
        adPool.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("PanelNative", "onAdClicked : %s", ad.getId());
                AdGlobalListener globalListener = AdController.getInstance().getGlobalListener();
                if (globalListener != null) {
                    globalListener.onClicked(ad);
                }
                if (listener != null) {
                    listener.onClick(PanelNative.this, ad);
                }
                for (NativeAdEvents<PanelNative> adEvents : listeners) {
                    adEvents.onClick(PanelNative.this, ad);
                }
                if (weakListener != null) {
                    NativeAdEvents<PanelNative> clickListener = weakListener.get();
                    if (clickListener != null) {
                        clickListener.onClick(PanelNative.this, ad);
                    }
                }
            }
        });
    }

    /**
     * Load failures reach the listeners through onReward, carrying the error code.
     */
    private void notifyAdFailed(NativeAd ad, int errorCode) {
        adPool.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReward(PanelNative.this, ad, errorCode);
                }
                for (NativeAdEvents<PanelNative> adEvents : listeners) {
                    adEvents.onReward(PanelNative.this, ad, errorCode);
                }
                if (weakListener != null) {
                    NativeAdEvents<PanelNative> failListener = weakListener.get();
                    if (failListener != null) {
                        failListener.onReward(PanelNative.this, ad, errorCode);
                    }
                }
            }
        });
    }

    /**
     * A loaded ad is announced to the listeners through onExpand.
     */
    private void notifyAdLoaded(NativeAd ad) {
        adPool.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onExpand(PanelNative.this, ad);
                }
                for (NativeAdEvents<PanelNative> adEvents : listeners) {
                    adEvents.onExpand(PanelNative.this, ad);
                }
                if (weakListener != null) {
                    NativeAdEvents<PanelNative> loadListener = weakListener.get();
                    if (loadListener != null) {
                        loadListener.onExpand(PanelNative.this, ad);
                    }
                }
            }
        });
    }

    /**
     * Passes the ad to the listeners' onClose; it is reached from onClose(AdNode, NativeAd).
     */
    private void notifyAdOpened(NativeAd ad) {
        adPool.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("PanelNative", "onAdOpened : %s", ad.getId());

                if (listener != null) {
                    listener.onClose(PanelNative.this, ad);
                }
                for (NativeAdEvents<PanelNative> adEvents : listeners) {
                    adEvents.onClose(PanelNative.this, ad);
                }
                if (weakListener != null) {
                    NativeAdEvents<PanelNative> openListener = weakListener.get();
                    if (openListener != null) {
                        openListener.onClose(PanelNative.this, ad);
                    }
                }
            }
        });
    }

    private void clearFailedFlag() {
        adFailed = false;
    }

    /**
     * A null, disabled or rejected config leaves enabled false, so requestLoad and preloadAd stop
     * early even if an earlier chain and controller remain.
     */
    public void configure(JSONObject config) {
        JSONObject c = filterConfig(config);
        if (enabled && c != null) {
            applyConfig(c);
        }
        adPool.execute(() -> notifyExpired());
    }

    /**
     * Replaces any earlier weak listener; only one is held at a time.
     */
    public void setWeakListener(NativeAdEvents<PanelNative> listener) {
        weakListener = new WeakReference(listener);
    }

    /**
     * Retrying depends only on refreshImpressedAd from the config, and the static debug flag
     * overrides it to false.
     */
    public boolean shouldRetryOnFail() {
        if (refreshImpressedAd) {
            return !debugForceLoad;
        }
        return false;
    }

    /**
     * Runs only while preloadType is 1, so a preload cannot start another preload until
     * requestLoad or resetState sets the type back to 1.
     */
    public void preloadAd(boolean loaded) {
        if (!enabled) {
            Logger.debug("PanelNative", "ad placement is disabled");
            return;
        }
        if (!preload || preloadType != 1) {
            Logger.debug("PanelNative", "preload is %s and preload type is %s", preload, preloadType);
            return;
        }

        if (isInNoAdWindow()) {
            Logger.debug("PanelNative", "in no ad");
            return;
        }

        AdNode<PanelAd> node = findUnfilledNode();
        if (node == null) {
            Logger.debug("PanelNative", "head is null");
            return;
        }

        // Preloads only when the controller reports no showable ad.
        if (!adLoader.hasNoShowable(true)) {
            Logger.debug("PanelNative", "doesn't need to preload %s", getPlacementName());
            return;
        }

        // loaded true marks the preload as following a successful load (type 2), and false as
        // following a failure (type 3). onExpand and onReward read this to skip their normal
        // handling of the preloaded result.
        setPreloadType(loaded ? 2 : 3);
        Logger.debug("PanelNative", "preload ad: %s\t%s", node.ad.getId(), preloadTypeName());
        updateBid(LoadPriority.PREFETCH);
        adLoader.requestLoad(node, loaded, adRequestPolicy, null);
    }

    /**
     * Must run before any load, because it creates adLoader, which the load methods call, and then
     * appends the configured ads.
     */
    public void applyConfig(JSONObject config) {
        this.configJson = config;
        String suffix = AdConfig.getCurrent().getSuffix();
        // A variant key wins even when false. For example, "parallel_b": false overrides
        // "parallel": true.
        if (config.has("parallel" + suffix)) {
            parallelLoad = config.optBoolean("parallel" + suffix, false);
        } else {
            parallelLoad = config.optBoolean("parallel", false);
        }

        preload = config.optBoolean("preload", false);
        preloadForStartup = config.optBoolean("preloadForStartup", false);
        refreshImpressedAd = config.optBoolean("refreshImpressedAd", false);
        refreshImpressedBannerAd = config.optBoolean("refreshImpressedBannerAd", false);
        exclusive = config.optBoolean("exclusive", true);
        inAllView = config.optBoolean("inAllView", true);

        // The current value is the default, so a noAdTime set earlier (for example, by
        // PanelNativeGroup) survives unless this config has its own.
        noAdTimeSec = config.optLong("noAdTime", noAdTimeSec);

        style = config.optString("style", "default");
        scrollable = config.optBoolean("isScrollable", true);
        startPosition = config.optInt("startPosition", 8);
        interval = config.optInt("interval", 15);
        loadedRefreshRateSec = config.optInt("loadedAdRefreshRateInSeconds", -1);
        failedRefreshRateSec = config.optInt("failedAdRefreshRateInSeconds", -1);
        failedRequestThreshold = config.optInt("failedAdRequestThreshold", 3);
        distanceFromPrevious = config.optInt("distanceFromPrevious", -1);
        timeIntervalSec = config.optInt("timeIntervalInSec", 30);
        displayTimeSec = config.optInt("displayTimeInSec", 30);
        startTimeSec = config.optInt("startTimeInSec", -1);
        // cacheView changes only when the key is present; otherwise the earlier value, initially
        // false, is kept.
        if (config.opt("cacheView") != null) {
            cacheView = config.optBoolean("cacheView", true);
        }

        // The value is read as a string and parsed. "600" gives 600, while "0", "-5", "abc" or a
        // missing key all end at 3600.
        try {
            validitySec = Integer.parseInt(config.getString("periodOfValiditySeconds"));
            validitySec = validitySec > 0 ? validitySec : -1;
        } catch (Exception e) {
            validitySec = -1;
        }
        if (validitySec == -1) {
            validitySec = 3600;
        }

        // Built before loadAds, so the nodes created there can be handed the controller.
        adLoader = AdSlotController.create(parallelLoad, this, this, config, trackerFactory);

        try {
            loadAds(config);
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
    }

    /**
     * Returns null before applyConfig or inside the no-ad window; otherwise returns the
     * controller's best ad.
     */
    public PanelAd getReadyAd() {
        if (adLoader == null) {
            return null;
        }
        if (isInNoAdWindow()) {
            return null;
        }
        return adLoader.getBestAd();
    }

    public String getPlacementName() {
        return placementName;
    }

    public boolean hasPendingAd(boolean notExpired) {
        return adLoader != null && !adLoader.hasNoShowable(notExpired);
    }

    /**
     * Measured from the controller-wide last load time, not from this placement's own. Example:
     * with noAdTimeSec 60 and a load 45 s ago, the result is true.
     */
    public boolean isInNoAdWindow() {
        if (noAdTimeSec < 1) {
            return false;
        }

        long lastLoadMs = AdController.getInstance().getLastLoadMs();
        long diffTime = System.currentTimeMillis() - lastLoadMs;

        return diffTime < noAdTimeSec * 1000;
    }

    public boolean isLoadingAd() {
        return adLoader != null && adLoader.hasLoadedAd();
    }

    public boolean loadAd(LoadPriority priority) {
        return loadAd(priority, false);
    }

    public boolean loadAd(LoadPriority priority, boolean ignoreValidity) {
        return loadAd(priority, ignoreValidity, null);
    }

    public boolean loadAd(LoadPriority priority, boolean ignoreValidity, JSONObject variantInfo) {
        return requestLoad(priority, ignoreValidity, false, variantInfo);
    }

    /**
     * Each guard returns false without loading: disabled, refresh while adFailed is set, inside
     * the no-ad window, or an ad already pending. True means only that a node was handed to the
     * controller; the result arrives later through the callbacks.
     */
    public boolean requestLoad(LoadPriority priority, boolean ignoreValidity, boolean refresh, JSONObject variantInfo) {

        if (!enabled) {
            return false;
        }
        if (refresh && adFailed) {
            return false;
        }
        if (isInNoAdWindow()) {
            return false;
        }

        // The type is reset before the pending check, so a later onReward or onExpand treats the
        // result as a normal load rather than a preload.
        setPreloadType(1);
        if (hasPendingAd(ignoreValidity)) {
            return false;
        }

        if (AdController.getInstance().isDebugMode()) {
            String name = "null";
            if (getHead() != null) {
                if (getHead().ad != null && getHead().ad.getId() != null) {
                    name = getHead().ad.getId();
                }
            }
            Logger.log("load call %s : %s", priority.getType().name(), name);
        }

        // variantInfo may be null when one of the shorter loadAd overloads is used.
        AdFilter filter = AdFilterFactory.select(variantInfo);
        AdNode<PanelAd> node = findUnfilledNode();
        if (node != null) {
            updateBid(priority);
            adLoader.requestLoad(node, false, adRequestPolicy, filter);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public JSONObject getExtras() {
        return configJson;
    }

    /**
     * This attach time is what isNoAdTimeExpired measures against before onAdDetached refreshes.
     */
    public void onAdAttached(AdNode<PanelAd> node, NativeAd nativeAd) {
        lastLoadTime = System.currentTimeMillis();
    }

    public void onClick(AdNode<PanelAd> node, NativeAd nativeAd) {
        notifyAdClicked(nativeAd);
    }

    /**
     * The Object-typed callbacks cast the holder to AdNode<PanelAd>; a holder of any other type
     * throws ClassCastException.
     */
    @Override
    public void bindView(View root, View container, Object holder, NativeAd ad) {
        this.bindView(root, container, (AdNode<PanelAd>) holder, ad);
    }

    public void onImpression(AdNode<PanelAd> node, NativeAd nativeAd) {
        Logger.debug("PanelNative", "onAdClosed : %s", nativeAd.getId());
    }

    /**
     * The views go to the TransitionListener only when one is set and the ad returns a non-empty
     * placement string.
     */
    public void bindView(View root, View container, AdNode<PanelAd> holder, NativeAd ad) {
        if (clickHandler != null) {
            String clickThrough = ad.getPlacement();
            if (!TextUtils.isEmpty(clickThrough)) {
                clickHandler.onElementTransition(root, container, clickThrough, this);
            }
        }
    }

    @Override
    public void onClick(Object h, NativeAd ad) {
        onClick((AdNode<PanelAd>) h, ad);
    }

    public void onAdDetached(AdNode<PanelAd> node, NativeAd nativeAd) {
        // When retrying is configured and the refresh time has passed since the last attach, this
        // fails the impressed panels, clears adFailed and loads again with REFRESH_IMPRESSED.
        if (shouldRetryOnFail() && isNoAdTimeExpired()) {
            refreshAd();
            clearFailedFlag();
            loadAd(LoadPriority.REFRESH_IMPRESSED);
        }
    }

    @Override
    public void onImpression(Object h, NativeAd ad) {
        onImpression((AdNode<PanelAd>) h, ad);
    }

    @Override
    public ExtendedAd copy() {
        // Rebuilt from the same constructor inputs and the stored config; before any configure,
        // configJson is null, so the copy ends up disabled.
        PanelNative copy = new PanelNative(context, placementName, deepLink, clickHandler, adPolicy, trackerFactory);
        copy.configure(configJson);
        return copy;
    }

    public void onReward(AdNode<PanelAd> node, NativeAd ad, int errorCode) {
        Logger.info("PanelNative", "onAdFailedToLoad : %s\terrorCode:%d", ad.getId(), errorCode);

        // On error code -900000, the first preload-ready ad in the chain is destroyed and handling
        // ends there. If no ad is ready, the failure continues as a normal one.
        if (errorCode == -900000) {
            AdNode<PanelAd> badNode = this.findReadyAd();
            if (badNode != null) {
                badNode.ad.destroy2();
                return;
            }
        }

        // Failures of preloads (type 2 or 3) are neither reported nor retried.
        if (preloadType != 1) {
            return;
        }

        notifyAdFailed(ad, errorCode);

        // With retries on, reloads with RETRY until failCount reaches 3, after which further
        // failures are only reported. Otherwise it sets adFailed and starts a failure preload,
        // which runs only if preload is configured.
        if (shouldRetryOnFail()) {
            if (failCount < 3) {
                this.clearFailedFlag();
                this.loadAd(LoadPriority.RETRY); //自身重新加载
                failCount++;
            }
        } else {
            adFailed = true;
            this.preloadAd(false);
        }
    }

    @Override
    public void onClose(Object h, NativeAd ad) {
        this.onClose((AdNode<PanelAd>) h, ad);
    }

    /**
     * Starts a preload marked as following a loaded ad, then informs the global listener of the
     * recycled ad.
     */
    public void onAdRecycled(AdNode<PanelAd> node, NativeAd nativeAd) {
        preloadAd(true);

        AdGlobalListener globalListener = AdController.getInstance().getGlobalListener();
        if (globalListener != null) {
            globalListener.onRecycled(nativeAd);
        }
    }

    @Override
    public void onExpand(Object h, NativeAd ad) {
        this.onExpand((AdNode<PanelAd>) h, ad);
    }

    public void onExpand(AdNode<PanelAd> node, NativeAd nativeAd) {
        Logger.debug("PanelNative", "onAdLoaded : %s\t%s", nativeAd.getId(), preloadTypeName());
        // Results of a preload after a success are not announced. Any other load sets adFailed,
        // which blocks refresh loads in requestLoad until it is cleared.
        if (preloadType == 2) {
            return;
        }
        adFailed = true;
        this.notifyAdLoaded(nativeAd);
    }

    @Override
    public void onAdAttached(Object h, NativeAd ad) {
        onAdAttached((AdNode<PanelAd>) h, ad);
    }

    public void onClose(AdNode<PanelAd> node, NativeAd nativeAd) {
        this.notifyAdOpened(nativeAd);
    }

    /**
     * Returns the controller's result from failing impressed panels; returns false when disabled
     * or before applyConfig.
     */
    public boolean refreshAd() {
        if (!enabled) {
            return false;
        }
        return adLoader != null && adLoader.failImpressedPanels();
    }

    @Override
    public void onReward(Object h, NativeAd ad, int errorCode) {
        onReward((AdNode<PanelAd>) h, ad, errorCode);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void onAdRemoved(AdNode<PanelAd> node) {

    }

    @Override
    public void onAdDetached(Object h, NativeAd ad) {
        this.onAdDetached((AdNode<PanelAd>) h, ad);
    }

    @Override
    public void onAdRecycled(Object h, NativeAd ad) {
        onAdRecycled((AdNode<PanelAd>) h, ad);
    }

    /**
     * Clears adFailed and restores normal load handling so requestLoad and preloadAd work again.
     */
    public void resetState() {
        clearFailedFlag();

        preloadType = 1;
    }

    @Override
    public void onAdRemoved(Object h) {
        this.onAdRemoved((AdNode<PanelAd>) h);
    }

    /**
     * Skips filterConfig, so neither the "enable" key nor AdController validation is checked;
     * PanelNativeGroup uses this for each panel entry.
     */
    public void setConfigFromPanel(JSONObject config) {
        enabled = true;
        applyConfig(config);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * True only while the listener list has entries; the single listener and the weak listener do
     * not count.
     */
    @Override
    protected boolean isFloorEnabled() {
        return !listeners.isEmpty();
    }

    public void setNoAdTime(long noAdTimeMs) {
        this.noAdTimeSec = noAdTimeMs;
    }

    /**
     * False before applyConfig has created the controller.
     */
    @Override
    public boolean hasReadyAd() {
        return adLoader != null && adLoader.hasPlayableAd();
    }

    @Override
    public boolean isSameAs(ExtendedAd ad) {
        return AdExtrasUtils.haveSameExtras(this, ad);
    }

    @Override
    public void setListener(AdNodeChain listener) {
        AdExtrasUtils.notifyTarget(this, listener);
    }

    @Override
    public void release() {
        AdExtrasUtils.dispatchEvent(this);
    }

    @Override
    public boolean canShow() {
        return AdExtrasUtils.isPrefetchEnabled(this);
    }

    @Override
    public void onError(Object h, NativeAd ad, int errorCode, String errorMsg) {
        AdEventDispatcher.dispatch(this, h, ad, errorCode, errorMsg);
    }
}
