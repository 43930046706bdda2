/*
 * Controls one ad slot backed by an AdNodeChain, walking the linked nodes from the chain's head to
 * decide whether a loaded, showable or best ad exists. Node events are forwarded to a wrapped
 * listener; reward and slot-ready events schedule a load, expand and slot-selected events cancel
 * one. requestLoad raises the loading flag and submits an AdRequest to the RequestSink, and handle
 * later runs on the MainExecutor handler, finishes the request in AdLoadQueue, calls the
 * subclass's onLoadReady and clears the flag. initState computes the slot-wide flags once, and
 * isUsable depends on them.
 */
package ad.loader;

import android.os.Handler;
import android.view.View;

import ads.core2.AdMobRequestFactory;
import ads.extras.AdCapable;
import ads.extras.AdFilter;
import ads.nativead.AvailabilityCheck;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdRenderer;
import ads.nativead.AdEventDispatcher;
import app.ads4.AdLoader;
import app.ads4.AdNode;
import app.ads4.AdNodeChain;
import app.ads5.MainExecutor;
import app.ads5.NetworkUtils;
import app.navigation2.PanelAd;
import app.wrappers.Wrappers;
import ad.loader2.AdLoadQueue;
import ad.loader2.AdRequest;
import ad.loader2.RequestSink;
import ad.loader2.RetryRequest;
import config.AdAware;
import adconfig.AdConfig2;

import com.torvitec.monetize.v2.Reason;

import org.json.JSONObject;

public abstract class AdSlotController<T extends NativeAd> extends AdLoader<T> implements ProcessorListener<AdNode<T>> {
    /**
     * Set only when initState completes with a non-null source; until then isUsable retries
     * initState on every call.
     */
    private boolean initialized;
    protected boolean hasExpiring;
    protected boolean canShowAd;
    NativeAdEvents<AdNode<T>> listener;

    private boolean loading;
    /**
     * Both flags start false and only initState sets them, so this stays false until isUsable or
     * requestLoad has run it.
     */
    @Override
    protected boolean shouldLoad() {
        return hasExpiring|| canShowAd;
    }

    AdNodeChain<T> source;
    private Handler handler;
    private RequestSink taskRunner;

    AdSlotController(AdNodeChain<T> source,RequestSink taskRunner, NativeAdEvents<AdNode<T>> listener) {
        super(source);
        this.handler = MainExecutor.getHandler();
        this.hasExpiring = false;
        this.canShowAd = false;
        this.loading = false;
        this.initialized = false;
        this.source = source;
        this.taskRunner = taskRunner;
        this.listener = Wrappers.wrap(listener);
    }
    /**
     * Runs once. hasExpiring becomes true at the first node whose ad is an AvailabilityCheck
     * reporting available; canShowAd is copied from the source only when it is an AdCapable,
     * otherwise it stays false.
     */
    private void initState() {
        if(source == null || !(initialized == false)) {
            return;
        } else {
            AdNode<T> current = this.getHead();
            while(current != null) {
                NativeAd nativeAd = current.ad;
                if(nativeAd instanceof AvailabilityCheck && ((AvailabilityCheck)nativeAd).isAvailable()) {
                    this.hasExpiring = true;
                    break;
                }
                current = current.next;
            }
            if(this.source instanceof AdCapable) {
                canShowAd = ((AdCapable)source).canShow();
            }
            this.initialized = true;
        }
    }
    /**
     * The verdict comes from NetworkUtils.canShowAd with the slot-wide hasExpiring flag, which is
     * why initState must run first.
     */
    private boolean isUsable(AdNode<T> node) {
        if(!this.initialized) {
            this.initState();
        }
        NativeAd ad = node.ad;
        return NetworkUtils.canShowAd(ad, this.hasExpiring);
    }
    /**
     * Stream slots get a NativeAdLoader that also takes the JSON; other slots get a
     * TrackingAdLoader and json is unused. Both use the AdMobRequestFactory singleton.
     */
    public static <T extends NativeAd> AdSlotController<T> create(boolean isStream, AdNodeChain<T> features,NativeAdEvents<AdNode<T>> listener,JSONObject json,RequestSink sink) {
        if (isStream) {
            return new NativeAdLoader<>(features, listener, sink, json, AdMobRequestFactory.getInstance());
        }
        return new TrackingAdLoader<>(features, listener,sink , AdMobRequestFactory.getInstance());
    }
    protected boolean isLoading(){
        return loading;
    }
    public boolean hasLoadedAd() {
        AdNode<T> adNode = getHead();
        while (adNode != null) {
            if (adNode.ad.isLoaded() && isUsable(adNode)) {
                return true;
            }
            adNode = adNode.next;
        }
        return false;
    }

    public boolean hasPlayableAd() {
        // An in-flight request counts as playable, so this is true from requestLoad until the
        // posted handle runs, even when no node is ready.
        if (isLoading()) return true;
        AdNode<T> adNode = getHead();
        while (adNode != null) {
            if (adNode.ad.canShow()&& isUsable(adNode)) return true;
            adNode = adNode.next;
        }
        return false;
    }

    /**
     * Returns false at the first usable node that could show. A panel counts if it can show, or if
     * it is loaded, not exclusive, and allView is false or it is not in all view; with allView
     * true, a loaded non-exclusive in-all-view panel is skipped. Other ads count once loaded.
     */
    public boolean hasNoShowable(boolean allView) {
        AdNode<T> adHead = getHead();
        while (adHead != null) {
            if(isUsable(adHead)) {
                if (adHead.ad instanceof PanelAd) {
                    if (adHead.ad.canShow()) {
                        return false;
                    }
                    if (adHead.ad.isLoaded() && !((PanelAd) adHead.ad).isExclusive() && (!allView || !((PanelAd) adHead.ad).isInAllView())) {
                        return false;
                    }
                } else if (adHead.ad.isLoaded()) {
                    return false;
                }
            }
            adHead = adHead.next;
        }
        return true;
    }


    public void onAdAttached(AdNode<T> adNode, NativeAd nativeAd) {
        // A null listener after clearListener fails instanceof, so no extra null check is needed.
        if(listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer)listener).onAdAttached(adNode, nativeAd);
        }
    }
    public void onClick(AdNode<T> adNode, NativeAd nativeAd) {
        if(listener!=null) {
            listener.onClick(adNode, nativeAd);
        }
    }

    public void onImpression(AdNode<T> adNode, NativeAd nativeAd) {
        if(listener!=null) {
            listener.onImpression(adNode, nativeAd);
        }
    }

    public void onExpire(AdNode<T> adNode) {
        if(listener!=null) {
            listener.onExpire(adNode);
        }

    }

    public void bindView(View view,View specialViewContainer,AdNode<T> adNode, NativeAd nativeAd) {
        if(listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer) listener).bindView(view,specialViewContainer,adNode,nativeAd);
        }
    }

    public void onAdDetached(AdNode<T> adNode, NativeAd nativeAd) {
        if(listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer)listener).onAdDetached(adNode, nativeAd);
        }
    }
    public void onReward(AdNode<T> adNode, NativeAd nativeAd,int status) {
        if(listener!=null) {
            listener.onReward(adNode, nativeAd, status);
        }
        scheduleLoad(nativeAd, status);
    }

    public void onAdRecycled(AdNode<T> adNode, NativeAd nativeAd) {
        if(listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer) listener).onAdRecycled(adNode, nativeAd);
        }
    }

    public void onExpand(AdNode<T> adNode, NativeAd nativeAd) {
        if(listener!=null) {
            listener.onExpand(adNode, nativeAd);
        }
        cancelLoad();
    }
    public void onClose(AdNode<T> adNode, NativeAd nativeAd) {
        if(listener!=null) {
            listener.onClose(adNode, nativeAd);
        }
    }

    public void onSlotReady(AdNode<T> adNode, NativeAd nativeAd,int status) {
        scheduleLoad(nativeAd,status);
    }

    public void onSlotSelected(AdNode<T> adNode,NativeAd nativeAd) {
       cancelLoad();
    }
    public void clearListener() {
        listener = null;
    }
    /**
     * Fails each loaded in-all-view panel with Reason.IMPRESSED and reports whether at least one
     * was failed; non-panel ads are untouched.
     */
    public boolean failImpressedPanels() {
        boolean failed = false;
        AdNode<T> head = getHead();
        while (head != null) {
            if (head.ad instanceof PanelAd && head.ad.isLoaded())
                if (((PanelAd) head.ad).isInAllView()) {
                    head.ad.failWith(Reason.IMPRESSED);
                    failed = true;
                }
            head = head.next;
        }
        return failed;
    }
    /**
     * Applies the config to each AdAware ad from the given node to the chain's tail, not from the
     * head; a null node does nothing.
     */
    public void notifyBinding(AdNode<T> adNode, AdConfig2 config) {
        if(adNode != null) {
            do {
                if(adNode.ad instanceof AdAware) {
                    ((AdAware)adNode.ad).applyConfig(config);
                }
                adNode = adNode.next;
            } while(adNode != null);
        } else {
            return;
        }
    }
    protected abstract void onLoadReady(AdNode<T> adNode,boolean retry,AdFilter filter);
    protected AdNode<T> currentItem;

    /**
     * currentItem is kept so handle later passes the same start node to onLoadReady. loading is
     * raised before submission so hasPlayableAd reports true while the request is queued;
     * onLoadReady later receives request.isRetain(), not this retry flag.
     */
    public final void requestLoad(AdNode<T> node,boolean retry,AdConfig2 config,AdFilter filter) {
        this.currentItem = node;
        this.initState();
        this.notifyBinding(node, config);
        this.loading = true;
        taskRunner.submit(new AdRequest(callback,retry,this,this,filter));
    }

    // Prefers a loaded non-panel ad, then a panel that is neither exclusive nor in all view,
    // then an in-all-view panel, then an exclusive one.
    public T getBestAd() {
        // The scan stops at the first usable loaded ad that is a non-panel or a panel neither
        // exclusive nor in all view, so chain order decides between those two. Exclusive and
        // in-all-view panels are only remembered, first of each; for a chain of an exclusive panel
        // then an in-all-view panel, the in-all-view one is returned. Null if nothing qualifies.
        AdNode<T> adNode = getHead();
        T adToShow = null, inAllView = null,exclusive = null;
        while (adNode != null) {
            if (adNode.ad.isLoaded() && isUsable(adNode)) {
                if (adNode.ad instanceof PanelAd) {
                    if (((PanelAd) adNode.ad).isExclusive() || ((PanelAd) adNode.ad).isInAllView()) {
                        if(((PanelAd) adNode.ad).isInAllView()&&inAllView==null) {
                            inAllView = adNode.ad;
                        }
                        if(((PanelAd)adNode.ad).isExclusive()&&exclusive==null) {
                            exclusive = adNode.ad;
                        }
                        adNode = adNode.next;
                        continue;
                    }
                }else{
                   return adNode.ad;
                }
                adToShow = adNode.ad;
                break;
            }
            adNode = adNode.next;
        }
        if(adToShow != null) {
             return adToShow;
        }
        if(inAllView != null) {
            adToShow = inAllView;
        } else if(exclusive != null) {
            adToShow = exclusive;
        }
        return adToShow;
    }

    AdNode<T> getHead() {
        return source.getHead();
    }

    @Override
    public void onError(AdNode<T> adNode, NativeAd nativeAd, int code, String msg) {
        AdEventDispatcher.dispatch(this, adNode, nativeAd, code, msg);
    }

    @Override
    public void handle(final AdRequest request, final AdFilter filter) {
        // retryCount is 0 unless the request is a RetryRequest. loading is cleared even when the
        // chain is empty and onLoadReady is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                retryCount = request instanceof RetryRequest ?((RetryRequest)request).getRetryCount():0;
                AdLoadQueue.INSTANCE.finish(request);
                AdNode<T> node = currentItem!=null?currentItem:getHead();
                if(node!=null)
                    AdSlotController.this.onLoadReady(node, request.isRetain(),filter);
                AdSlotController.this.loading = false;
            }
        });
    }


}
