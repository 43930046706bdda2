/*
 * Tries the filter-accepted entries of an AdNode chain one at a time, starting from the first
 * accepted entry. Each onReward from the current slot advances to the next accepted entry, and
 * when none is left the price is reported as onSlotReady or onReward, depending on enabled. A
 * slot's onExpand either selects it or reports it to the listener. If its ad cannot be shown, that
 * event instead counts as a priced result with the last stored code, so the chain still advances.
 * With prefetch on, run also starts extra tasks for available later entries, and their callbacks
 * go to an AdTaskListener instead of here.
 */
package ad.loader;

import android.view.View;

import ads.extras.AdFilter;
import ads.nativead.AdEventDispatcher;
import ads.nativead.AvailabilityCheck;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdRenderer;
import app.ads4.AdNode;
import app.ads5.NetworkUtils;

/**
 * Loads ads sequentially until one is ready.
 */
public class SerialAdProcessor<T extends NativeAd> implements Runnable, NativeAdRenderer {
    private final String tag = "SerialAdProcessor";
    private AdNode<T> head;
    /**
     * Stored exactly as passed in, so the instanceof checks test the caller's object directly.
     */
    private NativeAdEvents<AdNode<T>> listener;

    private boolean busy;

    /**
     * Also passed as the second argument of NetworkUtils.canShowAd in onSlotFinished.
     */
    private boolean prefetch;
    private boolean enabled;

    private AdFilter filter;

    /**
     * The one task whose callbacks come to this processor; loadHead replaces it each time the
     * chain advances.
     */
    private AdLoadTask<T> current;

    /**
     * Last price seen by onSlotPriced, reused by onSlotFinished when an ad cannot be shown; it
     * stays 408 until a price arrives.
     */
    private int failCode = 408;

    public SerialAdProcessor(AdNode<T> head, AdFilter filter, NativeAdRenderer<AdNode<T>> listener, boolean prefetch) {
        this.head = head;
        this.filter = filter;
        this.listener = listener;
        this.prefetch = prefetch;
    }

    private void dispatchLoaded(AdLoadTask<T> slot, NativeAd ad, int price) {
        if (listener instanceof ProcessorListener) {
            ((ProcessorListener<AdNode<T>>) listener).onSlotReady(slot.getEntry(), ad, price);
        }
    }

    private void dispatchShow(AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof ProcessorListener) {
            ((ProcessorListener<AdNode<T>>) listener).onSlotSelected(slot.getEntry(), ad);
        }
    }

    /**
     * Prefetched slots get an AdTaskListener, so their results never reach this processor.
     */
    private void loadNode(AdNode<T> entry) {
        if (entry == null) {
            return;
        }
        AdLoadTask<T> slot = findSlot(entry);
        if (slot != null) {
            slot.setListener(new AdTaskListener<>());
            slot.run();
        }
    }

    /**
     * Skips forward to the first accepted entry at or after the given one and builds a new task
     * for it on each call; returns null when none is left.
     */
    private AdLoadTask<T> findSlot(AdNode<T> entry) {
        if (filter != null) {
            while (entry != null && !filter.accepts(entry.ad)) {
                entry = entry.next;
            }
        }

        if (entry == null) {
            return null;
        }
        return new AdLoadTask<T>(entry);
    }

    /**
     * Overwrites current before running, so that this task's callbacks become the ones that drive
     * the chain.
     */
    private void loadHead(AdNode<T> head) {
        if (head == null) {
            return;
        }
        current = findSlot(head);
        if (current != null) {
            current.setListener(this);
            current.run();
        }
    }


    public void notifyClose(AdLoadTask<T> slot, NativeAd ad) {
        if (listener != null) {
            listener.onClose(slot.getEntry(), ad);
        }
    }

    /**
     * Enable or disable the processor. When enabled, results are reported through
     * the {@link ProcessorListener} callbacks, otherwise through the regular listener callbacks.
     *
     * @param enable enable this processor for showing ad
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    boolean isEnabled() {
        return enabled;
    }


    public void handleReady(AdLoadTask<T> slot, NativeAd ad, int price) {
        // Clears busy, which run set.
        busy = false;
        if (isEnabled()) {
            dispatchLoaded(slot, ad, price);
        } else {
            if (listener != null) {
                listener.onReward(slot.getEntry(), ad, price);
            }
        }
    }

    public void notifyAttached(AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer<AdNode<T>>) listener).onAdAttached(slot.getEntry(), ad);
        }
    }


    public void notifyClick(AdLoadTask<T> slot, NativeAd ad) {
        if (listener != null) {
            listener.onClick(slot.getEntry(), ad);
        }
    }

    /**
     * Advancement depends on current's entry, not on the slot passed in. Example: chain A→B→C with
     * B rejected; a price from A finds C through findSlot(B), and loadHead then runs C. A price
     * from C has no next, so handleReady reports it.
     */
    public void onSlotPriced(AdLoadTask<T> slot, NativeAd ad, int price) {
        failCode = price;
        if (current != null) {
            AdNode<T> next = current.getEntry().next;
            // findSlot is used here only as an existence test; loadHead searches again and builds
            // the task that actually runs.
            if (next != null && findSlot(next) != null) {
                loadHead(next);
            } else {
                handleReady(slot, ad, price);
            }
        } else {
            handleReady(slot, ad, price);
        }

    }

    public void notifyImpression(AdLoadTask<T> slot, NativeAd ad) {
        if (listener != null) {
            listener.onImpression(slot.getEntry(), ad);
        }
    }

    public void notifyExpire(AdLoadTask<T> slot) {
        if (listener != null) {
            listener.onExpire(slot.getEntry());
        }
    }

    public void notifyBindView(View nodeView, View nativeView, AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer<AdNode<T>>) listener).bindView(nodeView, nativeView, slot.getEntry(), ad);
        }
    }

    @Override
    public void onClick(Object node, NativeAd ad) {
        this.notifyClick((AdLoadTask<T>) node, ad);
    }

    @Override
    public void onImpression(Object node, NativeAd ad) {
        this.notifyImpression((AdLoadTask<T>) node, ad);
    }

    @Override
    public void onClose(Object node, NativeAd ad) {
        this.notifyClose((AdLoadTask<T>) node, ad);
    }

    @Override
    public void onExpand(Object node, NativeAd ad) {
        this.onSlotFinished((AdLoadTask<T>) node, ad);
    }

    @Override
    public void onAdAttached(Object node, NativeAd ad) {
        this.notifyAttached((AdLoadTask<T>) node, ad);
    }

    @Override
    public void run() {
        // loadHead runs the head slot before any prefetch tasks start.
        busy = true;
        //try head ad
        loadHead(head);
        if (prefetch) {
            // Starts from head.next whatever the filter says; loadNode then runs the first
            // accepted entry at or after each available node.
            AdNode<T> node = head.next;
            while (node != null) {
                NativeAd nodeAd = node.ad;
                // Only ads that implement AvailabilityCheck and report themselves available are
                // prefetched.
                if (nodeAd instanceof AvailabilityCheck && ((AvailabilityCheck) nodeAd).isAvailable()) {
                    loadNode(node);
                }
                node = node.next;
            }
        }
    }

    @Override
    public void onReward(Object node, NativeAd ad, int price) {
        this.onSlotPriced((AdLoadTask<T>) node, ad, price);
    }

    @Override
    public void onAdDetached(Object node, NativeAd ad) {
        this.notifyDetached((AdLoadTask<T>) node, ad);
    }

    @Override
    public void onAdRecycled(Object node, NativeAd ad) {
        this.notifyRecycled((AdLoadTask<T>) node, ad);
    }

    @Override
    public void onExpire(Object node) {
        this.notifyExpire((AdLoadTask<T>) node);
    }

    public void notifyDetached(AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer<AdNode<T>>) listener).onAdDetached(slot.getEntry(), ad);
        }
    }

    public void notifyRecycled(AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer<AdNode<T>>) listener).onAdRecycled(slot.getEntry(), ad);
        }
    }

    public void onSlotFinished(AdLoadTask<T> slot, NativeAd ad) {
        // Any onExpand ends the busy state, whichever branch follows.
        busy = false;
        if (isEnabled()) {
            dispatchShow(slot, ad);
        } else {
            // A disabled processor reroutes an ad that cannot be shown through onSlotPriced, with
            // the last stored price, so the next accepted entry is tried.
            if (!NetworkUtils.canShowAd(ad, prefetch)) {
                onSlotPriced(slot, ad, failCode);
            } else {
                if (listener != null) {
                    listener.onExpand(slot.getEntry(), ad);
                }
            }
        }
    }

    @Override
    public void bindView(View nodeView, View nativeView, Object content, NativeAd ad) {
        this.notifyBindView(nodeView, nativeView, (AdLoadTask<T>) content, ad);
    }

    @Override
    public void onError(Object node, NativeAd ad, int error, String message) {
        // Errors are not handled here; AdEventDispatcher receives this processor together with the
        // raw content.
        AdEventDispatcher.dispatch(this, node, ad, error, message);
    }
}
