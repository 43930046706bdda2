/*
 * Holds an ordered chain of rewarded ads for one placement and loads them through an
 * AdSlotController, in parallel or not according to the config's "parallel" flag.
 * RewardedAdFactory creates it, sets its flags and appends one node per ad, each with its own
 * RewardedAdListenerAdapter that reports back here. Callers add listeners, call load(), then
 * show(). The adapters call preloadAd to fetch again after a first load succeeds or fails. Chain
 * events reach the nodes through ParallelToRewardedAdapter, and the ExtendedAd methods delegate to
 * AdExtrasUtils.
 */
package ads5;

import com.torvitec.monetize.v2.Reason;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;

import ad.loader.AdSlotController;
import ad.loader.LoadPriority;
import ad.loader2.RequestSink;
import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;
import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import app.ads4.AdNode;
import app.ads4.AdNodeChain;
import app.navigation2.DeepLink2;
import config.AdAware;
import adconfig.AdConfig2;
import logging.Logger;

import org.json.JSONObject;

public class RewardedAdPlacement extends AdNodeChain<RewardedAd> implements AdAware, ExtendedAd {
    private static final String TAG = RewardedAdPlacement.class.getSimpleName();
    /**
     * loadState starts at 0, which is none of these, so no preload can run before load().
     */
    static final int STATE_LOADING = 1, STATE_PLAYING = 2, STATE_FAILED = 3;
    private boolean enabled, preload;
    private final AdSlotController<RewardedAd> chain;
    /**
     * Passed to each load request and applied to every AdAware ad in the chain.
     */
    private AdConfig2 adListener;
    private int loadState;
    private Set<GenericRewardedListener> adListeners = new HashSet<>();
    private String placementId;
    private boolean parallel;
    private final JSONObject config;
    private DeepLink2 request;

    private RewardedAdPlacement(String id, JSONObject config, boolean parallel, DeepLink2 deepLink, RequestSink requestSink) {
        placementId = id;
        this.parallel = parallel;
        this.config = config;
        request = deepLink;
        chain = AdSlotController.create(parallel, this, new ParallelToRewardedAdapter(), config, requestSink);
    }

    /**
     * Acts as the gate for preloadAd: all three conditions must hold. Because preloadAd moves the
     * state out of STATE_LOADING, at most one preload runs per load().
     */
    private boolean isReady() {
        if (!isEnabled()) {
            return false;
        }

        if (!isPreload()) {
            return false;
        }

        return loadState == STATE_LOADING;
    }

    public static RewardedAdPlacement create(String id, JSONObject config, DeepLink2 deepLink,
                                             RequestSink requestSink) {
        // A null config gives a sequential chain.
        boolean parallel = config == null
                ? false : config.optBoolean("parallel", false);
        return new RewardedAdPlacement(id, config, parallel, deepLink, requestSink);
    }

    private void applyListener(RewardedAd ad, AdConfig2 listener) {
        if (ad == null) {
            return;
        }
        // Ads that are not AdAware are left untouched, and so is every ad when the listener is
        // null.
        if (!(ad instanceof AdAware) || listener == null) {
            return;
        }
        ((AdAware) ad).setAdListener(listener);
    }

    private void setLoadState(int state) {
        loadState = state;
    }

    void addAds(List<RewardedAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        for (int index = 0; index < ads.size(); index++) {
            // Nodes keep list order, so the head is the first usable config entry. Each node gets
            // its own adapter, and all the adapters share this placement's listener set.
            append(new RewardedAdNode(ads.get(index), new RewardedAdListenerAdapter(this)));
        }
    }

    @Override
    public void setAdListener(AdConfig2 config) {
        // A repeat call with an equal config does nothing. A null config clears the field, but
        // applyListener skips null, so the ads keep their previous listener.
        if (adListener != null && adListener.equals(config)) {
            return;
        }
        adListener = config;
        AdNode<RewardedAd> node = getHead();
        while (node != null) {
            applyListener(node.ad, config);
            node = node.next;
        }
    }

    public void finish(boolean force) {
        AdNode<RewardedAd> node = getHead();
        while (node != null) {
            if (node.ad.isLoaded()) {
                // With force, only an ad that is loaded and showing fails, with IMPRESSED. Without
                // force, every loaded ad fails with UN_KNOWN and the listeners are then cleared.
                if (force && !node.ad.isShowing()) {
                    node = node.next;
                    continue;
                }
                node.ad.failWith(
                        force ? Reason.IMPRESSED : Reason.UN_KNOWN);
            }
            node = node.next;
        }

        if (!force) {
            // Only the non-forced finish, which clear() uses, detaches listeners; a forced finish
            // keeps them in place.
            adListeners.clear();
            if (chain != null) {
                chain.clearListener();
            }
        }
    }

    Set<GenericRewardedListener> getAdListeners() {
        // Returns the live set, not a copy, and the adapters iterate it directly.
        Logger.debug("AdSDK", "RewardedAdPlacement:getAdListeners:%s:%s", adListeners.size(), this);
        return adListeners;
    }

    /**
     * Adds a listener of the placement's ads: ready, reward, failure and the node events.
     */
    public void addListener(GenericRewardedListener<RewardedAd> listener) {
        adListeners.add(listener);
    }

    /**
     * Loads the placement's ads from the head node. False when it is disabled or has no ads.
     */
    public boolean load() {
        AdNode<RewardedAd> node = getHead();
        if (!isEnabled() || node == null) {
            return false;
        }
        // STATE_LOADING opens the adapters' gates for ready, failure and preload handling.
        setLoadState(STATE_LOADING);
        updateBid(LoadPriority.LOAD);
        // Always starts at the head node and passes false, where preloadAd passes its afterLoad
        // flag instead.
        chain.requestLoad(node, false, adListener, null);
        return true;
    }

    /**
     * Shows the first loaded ad over the activity; false when none is loaded.
     */
    public boolean show(Activity activity) {
        for (AdNode<RewardedAd> node = getHead(); node != null; node = node.next) {
            // Stops at the first loaded ad and returns its result. A failed show does not try the
            // later ads.
            if (node.ad.isLoaded()) {
                return node.ad.show(activity);
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPreload() {
        return preload;
    }

    int getLoadState() {
        return loadState;
    }

    void setEnabled(boolean enable) {
        enabled = enable;
    }

    void setPreload(boolean preload) {
        this.preload = preload;
    }

    boolean preloadAd(boolean afterLoad) {
        if (!isReady()) {
            return false;
        }

        AdNode<RewardedAd> node = getHead();
        if (node == null) {
            return false;
        }

        // For example, after a ready ad afterLoad is true, so the state becomes STATE_PLAYING and
        // the head is requested again with PREFETCH priority. After a failure the state becomes
        // STATE_FAILED instead.
        String reason = afterLoad
                ? " when ad loaded." : " when previous ad failed.";
        setLoadState(afterLoad ? STATE_PLAYING : STATE_FAILED);
        Logger.info(TAG, "preload ad: %s\t%s", node.ad.getId(), reason);
        updateBid(LoadPriority.PREFETCH);
        chain.requestLoad(node, afterLoad, adListener, null);
        return true;
    }

    @Override
    public void clear() {
        finish(false);
    }

    @Override
    public JSONObject getExtras() {
        // Returns the config given at creation, which the factory takes from the deep link's
        // extras.
        return config;
    }

    @Override
    public String toString() {
        return hashCode() + "," + super.toString();
    }

    @Override
    public boolean hasReadyAd() {
        // Asks the controller, not the nodes; with a null chain it reports no ready ad.
        return this.chain != null && this.chain.hasPlayableAd();
    }

    @Override
    public void release() {
        AdExtrasUtils.dispatchEvent(this);
    }

    @Override
    public boolean isPrefetchEnabled() {
        return AdExtrasUtils.isPrefetchEnabled(this);
    }

    @Override
    public boolean isSameAs(ExtendedAd ad) {
        return AdExtrasUtils.haveSameExtras(this, ad);
    }

    @Override
    public ExtendedAd copy() {
        return AdExtrasUtils.cloneAd(this);
    }

    @Override
    public void setListener(AdNodeChain listener) {
        AdExtrasUtils.notifyTarget(this, listener);
    }

    /**
     * Forwards each NativeAdEvents callback to the node method of the same name, with node.ad as
     * the first argument, even though the handler methods in between carry other names. onError
     * goes to AdEventDispatcher instead.
     */
    private class ParallelToRewardedAdapter implements NativeAdEvents {
        public void handleAdOpened(AdNode<RewardedAd> node, NativeAd ad) {
            node.onClose(node.ad, ad);
        }

        public void handleAdClosed(AdNode<RewardedAd> node, NativeAd ad) {
            Logger.debug("AdSDK", "ParallelToRewardedNodeAdapter:onAdClosed:%s:%s", RewardedAdPlacement.this.hashCode(), getAdListeners().size());
            node.onImpression(node.ad, ad);
        }

        public void handleAdRemoved(AdNode<RewardedAd> node) {
            node.onExpire(node.ad);
        }

        public void handleAdFailedToLoad(AdNode<RewardedAd> node, NativeAd ad, int errorCode) {
            node.onReward(node.ad, ad, errorCode);
        }

        public void handleAdImpression(AdNode<RewardedAd> node, NativeAd ad) {
            node.onClick(node.ad, ad);
        }

        public void handleAdStarted(AdNode<RewardedAd> node, NativeAd ad) {
            node.onExpand(node.ad, ad);
        }

        @Override
        public void onClose(Object node, NativeAd ad) {
            // A node that is not an AdNode throws ClassCastException here.
            handleAdOpened((AdNode<RewardedAd>) node, ad);
        }

        @Override
        public void onImpression(Object node, NativeAd ad) {
            handleAdClosed((AdNode<RewardedAd>) node, ad);
        }

        @Override
        public void onExpand(Object node, NativeAd ad) {
            handleAdStarted((AdNode<RewardedAd>) node, ad);
        }

        @Override
        public void onClick(Object node, NativeAd ad) {
            handleAdImpression((AdNode<RewardedAd>) node, ad);
        }

        @Override
        public void onReward(Object node, NativeAd ad, int type) {
            handleAdFailedToLoad((AdNode<RewardedAd>) node, ad, type);
        }

        @Override
        public void onExpire(Object node) {
            handleAdRemoved((AdNode<RewardedAd>) node);
        }

        @Override
        public void onError(Object node, NativeAd ad, int errorCode, String detailInfo) {
            AdEventDispatcher.dispatch(this, node, ad, errorCode, detailInfo);
        }
    }
}
