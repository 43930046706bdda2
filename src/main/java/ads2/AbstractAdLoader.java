/*
 * Builds an ordered chain of ad nodes from a JSON config and relays each node's ad events to a
 * single callback. loadAdsFromJson must run first: it reads the "parallel" flag and the "ads"
 * array, keeps the entries the subclass says it canHandle, creates the AdSlotController, and then
 * has loadAds turn each entry into a node via the subclass's createAd. load() then asks that
 * controller to start from the chain head. Events reach this class through the NativeAdEvents
 * methods and go to the callback under the same method names, with this loader as the source;
 * errors go to AdEventDispatcher instead.
 */
package ads2;

import android.content.Context;

import ads.nativead.AdEventDispatcher;
import ads.nativead.AvailabilityCheck;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;

import app.ads4.AdItem;
import app.ads4.AdNode;
import app.ads4.AdNodeChain;
import app.ads4.AdParser;

import app.navigation2.DeepLink2;

import ad.loader.AdSlotController;
import ad.loader2.RequestSink;

import config.AdAware;
import adconfig.AdConfig2;
import ads.sdk.AdController;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAdLoader extends AdNodeChain<Ad2> implements NativeAdEvents, AdAware {

    /**
     * Unused in the shown methods.
     */
    private final String tag = AbstractAdLoader.class.getSimpleName();

    private final Context context;
    protected DeepLink2 config;

    private final int timeout;

    private boolean parallel;
    private AdSlotController<Ad2> loader;

    private NativeAdEvents<AbstractAdLoader> callback;

    private RequestSink options;
    private AdParser adParser;
    private AdConfig2 listener;

    public AbstractAdLoader(Context context, NativeAdEvents<AbstractAdLoader> callback, int timeout,
            DeepLink2 config, AdParser adParser, RequestSink options) {
        this.context = context;
        this.callback = callback;
        this.timeout = timeout;
        this.config = config;
        this.options = options;
        this.adParser = adParser;

        if (this.adParser == null) {
            this.adParser = AdParser.DEFAULT;
        }
    }

    /**
     * Runs only after loader is set, because in parallel mode each node reports its events to the
     * loader instead of to this chain.
     */
    private void loadAds(List<PendingAd> pendingAds) {
        if (pendingAds == null || pendingAds.isEmpty()) {
            return;
        }

        for (PendingAd pendingAd : pendingAds) {
            Ad2 ad = createAd(context, pendingAd.id, pendingAd.type, pendingAd.json, pendingAd.config);
            // A null from createAd also fails this test, so an entry that passed canHandle but
            // that createAd could not build throws here.
            if (!(ad instanceof Ad2)) {
                throw new RuntimeException(pendingAd.type + " type error.");
            }
            AdNode<Ad2> node = new AdNode<Ad2>(ad, parallel ? loader : this);
            // Available ads use the configured value in seconds, all others the loader timeout
            if (node.ad instanceof AvailabilityCheck && ((AvailabilityCheck) node.ad).isAvailable()) {
                int ttl = AdController.getInstance().getDelaySec();
                // A zero or negative configured delay leaves the available ad's index untouched;
                // otherwise a delay of 30 becomes 30000.
                if (ttl > 0) {
                    node.ad.setIndex(ttl * 1000);
                }
            } else {
                // The loader timeout is passed on as it is, with no unit conversion.
                node.ad.setIndex(timeout);
            }
            append(node);
        }
    }

    public void loadAdsFromJson(JSONObject data) throws JSONException {
        // The flag is stored even when the early return below skips building the loader, so load()
        // then returns false.
        parallel = data.optBoolean("parallel", false);
        JSONArray ads = data.optJSONArray("ads");
        if (ads == null || ads.length() <= 0) {
            return;
        }

        List<PendingAd> pendingAds = new LinkedList<>();
        for (int i = 0; i < ads.length(); i++) {
            // A non-object element throws JSONException, which ends the whole load with nothing
            // appended.
            JSONObject ad = ads.getJSONObject(i);

            AdItem adItem = adParser.parse(ad);
            if (adItem != null) {
                String type = adItem.type;
                if (canHandle(type)) {
                    // Every entry shares this loader's DeepLink2; the raw JSON object is kept so
                    // createAd receives it as its config.
                    pendingAds.add(new PendingAd(type, adItem.id, ad, config));
                }
            }
        }

        // Created before loadAds, because loadAds hands this controller to each node as its
        // listener in parallel mode.
        loader = AdSlotController.create(parallel, this, this, data, options);
        loadAds(pendingAds);
    }

    /**
     * Loads the chain's ads from its head. False before loadAdsFromJson has built the chain.
     */
    public boolean load() {
        if (loader == null || getHead() == null) {
            return false;
        }
        // listener is null unless setAdConfig has been called.
        loader.requestLoad(getHead(), false, listener, null);
        return true;
    }

    @Override
    public void setAdConfig(AdConfig2 adConfig) {
        // Ends with listener equal to adConfig in every case, including null; an equal config
        // keeps the existing instance.
        if (listener == null || !listener.equals(adConfig)) {
            listener = adConfig;
        }
    }

    /**
     * The config parameter receives the raw entry from the "ads" array; deepLink2 receives the
     * loader's config.
     */
    protected abstract Ad2 createAd(Context context, String adId, String adType, JSONObject config, DeepLink2 deepLink2);

    protected abstract boolean canHandle(String adType);

    public void notifyLoaded(AdNode<Ad2> node, NativeAd ad) {
        if (callback != null) {
            callback.onClick(this, ad);
        }
    }

    public void onAdPrepared(AdNode<Ad2> node) {
    }

    public void notifyShown(AdNode<Ad2> node, NativeAd ad) {
        if (callback != null) {
            callback.onImpression(this, ad);
        }
    }

    public void notifyError(AdNode<Ad2> node, NativeAd ad, int errorCode) {
        if (callback != null) {
            callback.onReward(this, ad, errorCode);
        }
    }

    public void notifyClicked(AdNode<Ad2> node, NativeAd ad) {
        if (callback != null) {
            callback.onExpand(this, ad);
        }
    }

    public void notifyClosed(AdNode<Ad2> node, NativeAd ad) {
        if (callback != null) {
            callback.onClose(this, ad);
        }
    }

    @Override
    public void clear() {
        // With the callback dropped, later node events are still received but go nowhere.
        super.clear();
        callback = null;
    }

    @Override
    public void onClick(Object ad, NativeAd nativeAd) {
        // The cast is unchecked; a source that is not an AdNode throws ClassCastException here.
        notifyLoaded((AdNode<Ad2>) ad, nativeAd);
    }

    @Override
    public void onImpression(Object ad, NativeAd nativeAd) {
        notifyShown((AdNode<Ad2>) ad, nativeAd);
    }

    @Override
    public void onClose(Object orig, NativeAd ad) {
        notifyClosed((AdNode<Ad2>) orig, ad);
    }

    @Override
    public void onExpand(Object orig, NativeAd ad) {
        notifyClicked((AdNode<Ad2>) orig, ad);
    }

    @Override
    public void onReward(Object orig, NativeAd ad, int errorCode) {
        notifyError((AdNode<Ad2>) orig, ad, errorCode);
    }

    @Override
    public void onError(Object orig, NativeAd ad, int errorCode, String errorMessage) {
        AdEventDispatcher.dispatch(this, orig, ad, errorCode, errorMessage);
    }

    @Override
    public void onExpire(Object ad) {
        // Expiry ends in onAdPrepared, which does nothing here unless a subclass overrides it.
        onAdPrepared((AdNode<Ad2>) ad);
    }

    @Override
    public boolean hasReadyAd() {
        // False until loadAdsFromJson has created the controller.
        return loader != null && loader.hasPlayableAd();
    }

    /**
     * Holds one accepted entry between parsing and createAd, so no ads are built until the
     * controller exists.
     */
    protected static class PendingAd {

        public final String type;

        public final String id;

        public final JSONObject json;

        public final DeepLink2 config;

        public PendingAd(String type, String id, JSONObject json, DeepLink2 config) {
            this.type = type;
            this.id = id;
            this.json = json;
            this.config = config;
        }
    }
}
