/*
 * Runs every filter-accepted entry of an AdNode chain as an AdLoadTask slot, either at once or
 * after that slot's own delay, and then picks a single result to report. Each slot calls back
 * through the NativeAdRenderer methods below, which cast the content back to AdLoadTask and either
 * forward the event to the listener or re-run evaluateSlots. Evaluation walks the slots in chain
 * order and shows the first one that is done and showable; if every slot has started and none
 * qualifies, it reports the chain's last node instead. A main-thread timeout lets evaluation look
 * past slots that have not started yet. run starts a round, and stop ends it so that later slot
 * callbacks are ignored until the next run.
 */
package ad.loader;

import android.os.Handler;
import android.view.View;

import ads.extras.AdFilter;
import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdRenderer;
import app.ads4.AdNode;
import app.ads5.MainExecutor;
import app.ads5.NetworkUtils;
import app.wrappers.Wrappers;
import adcore.AdConfig;
import logging.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parallel mediation processor.
 *
 * <p>Each ad is wrapped into an {@link AdLoadTask} slot. Slots may be launched
 * immediately or after an individual delay. Callbacks are forwarded to the
 * listener, or to a {@link ProcessorListener} when the processor is enabled.</p>
 */
public class ParallelAdProcessor<T extends NativeAd> implements Runnable, NativeAdRenderer {
    private final String tag = "ParallelAdProcessor";
    /**
     * When true, results go to the ProcessorListener callbacks onSlotReady and onSlotSelected, and
     * run schedules no timeout; when false, they go to the listener's onReward and onExpand.
     */
    private boolean enabled;
    /**
     * Read once from the config key "preload"; when true, rounds after a slot has been shown use
     * preWaitTime instead of waitTime.
     */
    private final boolean preload;
    /**
     * Passed to NetworkUtils.canShowAd in both evaluation modes.
     */
    private boolean strict;
    /**
     * Set by stop and cleared only by run; while it is set, both evaluation methods return at
     * once, so a late slot callback cannot pick a second result.
     */
    private boolean stopped;
    /**
     * Delays in milliseconds for timeoutTask; they are -1 when the config key is absent, and
     * currentWaitTime then returns a negative value so that no timeout is posted.
     */
    private int waitTime;
    private int preWaitTime;
    /**
     * Set only by timeoutTask; once it is true, evaluateSlots skips unstarted slots instead of
     * stopping at the first one.
     */
    private boolean timeUp = false;

    /**
     * Slots in chain order, with rejected entries left out; this order is the show priority.
     */
    private List<AdLoadTask<T>> slots;
    /**
     * Start of the unfiltered chain, which findTail walks.
     */
    private AdNode<T> head;

    private Handler handler;

    /**
     * Set by run and cleared by stop; reset leaves it unchanged.
     */
    private boolean running;

    /**
     * True until the first slot is shown, and it keeps waitTime in use until then.
     */
    private boolean initialPhase = true;

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.e(tag, "time to check loaded ad");
            timeUp = true;
            evaluateSlots();
        }
    };

    private NativeAdEvents<AdNode<T>> listener;

    /**
     * Loaded from config and cleared by stop(true), so only the rounds before the first shown slot
     * use first-come ordering.
     */
    private boolean useFcfs = false;
    /**
     * Prices from onReward, keyed by ad id; loadTail reads the tail ad's entry and uses 0 when it
     * is missing, and reset clears it.
     */
    private Map<String, Integer> priceById = new HashMap<>();
    private AdFilter filter;

    public ParallelAdProcessor(AdNode<T> head, boolean enabled, AdFilter filter, NativeAdRenderer<AdNode<T>> listener, JSONObject config, boolean strict) {
        this.head = head;
        this.enabled = enabled;
        this.filter = filter;
        // The instanceof checks in the dispatch methods test the object returned here, not the
        // listener that was passed in.
        this.listener = Wrappers.wrap(listener);
        this.preload = config.optBoolean("preload", false);
        this.strict = strict;
        readConfig(AdConfig.getCurrent(), config);
        // filter must be assigned before this line because buildSlots reads it.
        this.slots = buildSlots(head);
        this.handler = MainExecutor.getHandler();
    }

    private void dispatchLoaded(AdNode<T> node, NativeAd ad, int price) {
        if (listener instanceof ProcessorListener) {
            ((ProcessorListener<AdNode<T>>) listener).onSlotReady(node, ad, price);
        }
    }

    private void dispatchShow(AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof ProcessorListener) {
            ((ProcessorListener<AdNode<T>>) listener).onSlotSelected(slot.getEntry(), ad);
        }
    }

    private void cancelSlots() {
        for (AdLoadTask<T> slot : slots) {
            slot.resetState();
        }
    }
    /**
     * completed is true only from showSlot; it also ends the initial phase and first-come mode,
     * which loadTail's stop(false) keeps.
     */
    private void stop(boolean completed){
        running = false;
        stopped = true;
        timeUp = false;
        if (completed) {
            initialPhase = false;
            useFcfs = false;
        }
        handler.removeCallbacks(timeoutTask);
        // Removes slots that are still waiting in postDelayed, so they never start after the round
        // has ended.
        cancelCallbacks();
    }

    /**
     * A key with the config suffix wins over the plain key. With suffix S, "waitTimeS" is used
     * when present, even if "waitTime" is also set.
     */
    private void readConfig(AdConfig config, JSONObject jsonObject) {
        String idSuffix = config.getSuffix();
        if (jsonObject.has("waitTime" + idSuffix)) {
            waitTime = jsonObject.optInt("waitTime" + idSuffix, -1);
        } else {
            waitTime = jsonObject.optInt("waitTime", -1);
        }
        if (jsonObject.has("preWaitTime" + idSuffix)) {
            preWaitTime = jsonObject.optInt("preWaitTime" + idSuffix, -1);
        } else {
            preWaitTime = jsonObject.optInt("preWaitTime", -1);
        }
        if (jsonObject.has("useFCFS" + idSuffix)) {
            useFcfs = jsonObject.optBoolean("useFCFS" + idSuffix, false);
        } else {
            useFcfs = jsonObject.optBoolean("useFCFS", false);
        }
    }

    /**
     * Walks the slots in chain order. Example: A is started and loading, B is unstarted and
     * delayed, C is started and done. Before the timeout, the loop counts A, breaks at B and never
     * reaches C, so 1 of 3 have started and it returns. After the timeout, B is skipped and C is
     * shown.
     */
    private void evaluateSlots() {
        if (stopped) {
            return;
        }
        if (useFcfs) {
            evaluateFcfs();
            return;
        }
        int startedCount = 0;
        for (AdLoadTask<T> slot : slots) {
            if (slot.isStarted()) {
                startedCount++;
                if (slot.isDone() && NetworkUtils.canShowAd(slot.getEntry().ad, strict)) {
                    showSlot(slot);
                    return;
                }
            } else {
                if (!timeUp) {
                    break;
                }
            }
        }
        // Reaching loadTail means every slot has started and no started slot was done and showable
        // in this pass.
        if (startedCount != slots.size()) {
            return;
        }
        loadTail();
    }

    /**
     * An unstarted inactive slot holds back later active slots but not later inactive ones.
     * Example: A is inactive and unstarted, and B is active and done, so the loop breaks and
     * waits. If B were inactive instead, it would be shown.
     */
    private void evaluateFcfs() {
        if (stopped) {
            return;
        }
        boolean unstarted = false;
        int started = 0;
        for (AdLoadTask<T> slot : slots) {
            if (!slot.isStarted()) {
                // Unstarted active slots do not set the flag, so they never hold back a ready
                // slot.
                if (!(slot.getEntry().active)) {
                    unstarted = true;
                }
                continue;
            }
            started++;
            if (slot.isDone() && NetworkUtils.canShowAd(slot.getEntry().ad, strict)) {
                if (!unstarted || !slot.getEntry().active) {
                    showSlot(slot);
                    return;
                } else {
                    //a ready active slot waits while an earlier inactive slot has not started
                    break;
                }
            }
        }
        if (started != slots.size()) {
            return;
        }
        //every slot has started and none could be shown
        loadTail();
    }


    /**
     * A null filter accepts every entry; rejected entries get no slot, but they stay in the chain
     * that findTail walks.
     */
    private List<AdLoadTask<T>> buildSlots(AdNode<T> entry) {
        List<AdLoadTask<T>> list = new LinkedList<>();
        while (entry != null) {
            if (filter == null || filter.accepts(entry.ad)) {
                AdLoadTask slot = new AdLoadTask(entry);
                list.add(slot);
            }
            entry = entry.next;
        }
        return list;
    }


    private void cancelCallbacks() {
        for (AdLoadTask slot : slots) {
            handler.removeCallbacks(slot);
        }
    }
    /**
     * First-come mode never posts a timeout. Example: with preload true, waitTime 3000 and
     * preWaitTime 500, the first round waits 3000 ms and each round after a shown slot waits 500
     * ms.
     */
    private int currentWaitTime() {
        if (useFcfs) return -1;
        if (initialPhase || !preload) {
            return waitTime;
        } else {
            return preWaitTime;
        }
    }

    /**
     * Returns the last node of the unfiltered chain, which may be an entry the filter rejected; a
     * null head gives null.
     */
    private AdNode<T> findTail() {
        AdNode<T> pre = head;
        AdNode<T> next;
        while (pre != null) {
            next = pre.next;
            if (next == null) {
                return pre;
            }
            pre = next;
        }
        return null;
    }

    private void loadTail() {
        // stop(false) ends the round but keeps initialPhase and useFcfs, so the next run still
        // uses waitTime and its current ordering mode.
        stop(false);
        if (listener != null) {
            AdNode<T> tail = findTail();
            if (tail != null) {
                Integer p = priceById.get(tail.ad.getId());
                int adprice = p == null ? 0 : p;
                if (isEnabled()) {
                    dispatchLoaded(tail, tail.ad, adprice);
                } else {
                    listener.onReward(tail, tail.ad, adprice);
                }
            }
        }
    }

    private void showSlot(AdLoadTask<T> slot) {
        // Stopping first means any callback fired during the dispatch below finds stopped set and
        // is ignored.
        stop(true);
        if (isEnabled()) {
            dispatchShow(slot, slot.getEntry().ad);
        } else if (listener != null) {
            listener.onExpand(slot.getEntry(), slot.getEntry().ad);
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

    public void notifyDetached(AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer<AdNode<T>>) listener).onAdDetached(slot.getEntry(), ad);
        }
    }

    /**
     * Records the price before evaluating, so that a loadTail triggered by this same call can
     * already read it.
     */
    public void onSlotPriced(AdLoadTask<T> slot, NativeAd ad, int price) {
        priceById.put(ad.getId(), price);
        evaluateSlots();
    }

    public void notifyRecycled(AdLoadTask<T> slot, NativeAd ad) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer<AdNode<T>>) listener).onAdRecycled(slot.getEntry(), ad);
        }
    }

    public void onSlotFinished(AdLoadTask<T> slot, NativeAd ad) {
        evaluateSlots();
    }

    public void notifyClose(AdLoadTask<T> slot, NativeAd ad) {
        if (listener != null) {
            listener.onClose(slot.getEntry(), ad);
        }
    }

    /**
     * Clearing the listener turns the null-checked forwards into no-ops, and the
     * instanceof-guarded ones fail their check.
     */
    public void release() {
        listener = null;
        reset();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Leaves stopped and running unchanged; run sets them right after calling this.
     */
    void reset() {
        timeUp = false;
        handler.removeCallbacks(timeoutTask);
        cancelCallbacks();
        cancelSlots();
        priceById.clear();
    }

    @Override
    public void bindView(View nodeView, View nativeView, Object content, NativeAd ad) {
        this.notifyBindView(nodeView, nativeView, (AdLoadTask<T>) content, ad);
    }

    public boolean isRunning() {
        return running;
    }

    boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onClick(Object content, NativeAd ad) {
        this.notifyClick((AdLoadTask<T>) content, ad);
    }

    @Override
    public void onImpression(Object content, NativeAd ad) {
        this.notifyImpression((AdLoadTask<T>) content, ad);
    }

    @Override
    public void onClose(Object content, NativeAd ad) {
        this.notifyClose((AdLoadTask<T>) content, ad);
    }

    @Override
    public void onExpand(Object content, NativeAd ad) {
        this.onSlotFinished((AdLoadTask<T>) content, ad);
    }

    @Override
    public void onAdAttached(Object content, NativeAd ad) {
        this.notifyAttached((AdLoadTask<T>) content, ad);
    }

    @Override
    public void run() {
        // Cancels leftovers from any previous round before the slots are started again.
        reset();
        running = true;
        stopped = false;
        AdLoadTask<T> slot;
        for (Iterator<AdLoadTask<T>> it = slots.iterator(); it.hasNext(); ) {
            slot = it.next();
            slot.setListener(this);
            // Slots with no delay run synchronously here, so they can call back and finish the
            // round before the loop ends.
            if (slot.getDelay() > 0) {
                handler.postDelayed(slot, slot.getDelay());
            } else {
                slot.run();
            }
        }
        // A synchronous slot may already have triggered showSlot or loadTail; posting a timeout
        // then would only re-run a finished evaluation.
        if (stopped) {
            //load was finished before setting the timeout
            //and the call has finished evaluation, no need to proceed
            return;
        }
        // With the processor enabled, no timeout is posted, so unstarted slots keep blocking
        // evaluateSlots.
        if (isEnabled()) {
            return;
        }
        int wt = currentWaitTime();
        if (wt >= 0) {
            handler.postDelayed(timeoutTask, wt);
        }
    }

    @Override
    public void onReward(Object content, NativeAd ad, int price) {
        this.onSlotPriced((AdLoadTask<T>) content, ad, price);
    }

    @Override
    public void onAdDetached(Object content, NativeAd ad) {
        this.notifyDetached((AdLoadTask<T>) content, ad);
    }

    @Override
    public void onAdRecycled(Object content, NativeAd ad) {
        this.notifyRecycled((AdLoadTask<T>) content, ad);
    }

    @Override
    public void onExpire(Object content) {
        this.notifyExpire((AdLoadTask<T>) content);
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

    public void notifyImpression(AdLoadTask<T> slot, NativeAd ad) {
        if (listener != null) {
            listener.onImpression(slot.getEntry(), ad);
        }
    }

    @Override
    public void onError(Object content, NativeAd ad, int code, String message) {
        // Errors are not handled here; AdEventDispatcher receives this processor together with the
        // raw content.
        AdEventDispatcher.dispatch(this, content, ad, code, message);
    }
}
