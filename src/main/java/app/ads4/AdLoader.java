/*
 * Base for loaders that hand a load request to a shared scheduler and signal waiting threads
 * through a one-shot latch. A caller obtains a latch from getLatch, and a later scheduleLoad or
 * cancelLoad counts it down. Each getLatch first releases any latch still pending, so only one is
 * outstanding at a time.
 */
package app.ads4;

import java.util.concurrent.CountDownLatch;

import ad.loader.AdRequestCallback;
import ad.loader.LatchProvider;
import ad.loader.PriorityProvider;
import ad.loader2.AdRequest;
import ad.loader2.NativeAdFilter;
import ad.loader2.RequestScheduler;
import ad.loader2.RetryRequest;
import ads.nativead.NativeAd;
import app.ads5.NetworkUtils;

public abstract class AdLoader<T extends NativeAd> implements LatchProvider, AdRequestCallback {
    protected int retryCount = 0;
    protected final PriorityProvider callback;
    private CountDownLatch loadLatch;

    public AdLoader(PriorityProvider callback) {
        this.callback = callback;
    }

    private synchronized void releaseLatch() {
        if (loadLatch != null) {
            loadLatch.countDown();
            loadLatch = null;
        }
    }

    protected abstract boolean shouldLoad();

    @Override
    public CountDownLatch getLatch() {
        releaseLatch();
        loadLatch = new CountDownLatch(1);
        return loadLatch;
    }

    /**
     * Enqueues only when the subclass allows loading, the network is up and the filter accepts the
     * response; with a retryCount of 2, for instance, the request is wrapped in a RetryRequest
     * carrying 2.
     */
    protected void scheduleLoad(NativeAd adResponse, int fill) {
        if (!shouldLoad()) {
            return;
        }
        if (NetworkUtils.isNetworkConnected() && NativeAdFilter.INSTANCE.isEligible(adResponse, fill)) {
            AdRequest request = new AdRequest(callback, true, this, this, null);
            AdRequest r = retryCount > 0 ? new RetryRequest(request, retryCount) : request;
            RequestScheduler.INSTANCE.enqueue(r);
        }
        releaseLatch();
    }

    /**
     * Releases waiters before draining the scheduler's queue.
     */
    protected void cancelLoad() {
        releaseLatch();
        RequestScheduler.INSTANCE.drain();
    }
}
