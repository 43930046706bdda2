package ads5;

import java.util.Iterator;
import java.util.Set;

import ads.nativead.NativeAd;
import app.ads4.AdNode;
import app.ads5.MainExecutor;
import com.google.android.gms.ads.rewarded.RewardItem;
import logging.Logger;

/**
 * Fans one node's events out to every listener registered on the placement. Delivery runs on the
 * main executor. The set is read when the posted task runs, not when the event arrives, so
 * listeners cleared by finish(false) in between get nothing.
 */
public class RewardedAdListenerAdapter extends GenericRewardedListener<RewardedAd> {
    private RewardedAdPlacement placement;
    private MainExecutor executor;

    public RewardedAdListenerAdapter(RewardedAdPlacement placement) {
        Logger.debug("AdSDK", "RewardedAdListenerAdapter:%s", placement);
        this.placement = placement;
        executor = MainExecutor.getInstance();
    }

    private Set<GenericRewardedListener> getAdListeners() {
        return placement.getAdListeners();
    }

    private void post(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void onAdLoaded(final RewardedAd rewardedAd, final NativeAd ad) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdLoaded(rewardedAd, ad);
                }
            }
        });

        // Runs on the calling thread right after posting, so the next preload may start before
        // listeners see onAdLoaded. It only acts while the placement is enabled, preloading and in
        // STATE_LOADING, and it then moves the state to STATE_PLAYING.
        placement.preloadAd(true);
    }

    @Override
    public void onUserRewarded(final RewardedAd rewardedAd, final NativeAd ad, final RewardItem info) {
        Logger.debug("AdSDK", "RewardedAdListenerAdapter:onUserRewarded::%s:%s", placement, placement.getAdListeners().size());
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onUserRewarded(rewardedAd, ad, info);
                }
            }
        });
    }

    @Override
    public void onAdOpened(final AdNode<RewardedAd> node, final NativeAd ad) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdOpened(node, ad);
                }
            }
        });
    }

    @Override
    public void onAdClosed(final AdNode<RewardedAd> node, final NativeAd ad) {
        // While preloading, a closed wrapper that needs a fresh load is destroyed before listeners
        // hear of the close.
        if (placement.isEnabled() && placement.isPreload()) {
            NativeAd current = node.ad;
            if (current instanceof RewardedAdWrapper
                    && ((RewardedAdWrapper) current).needsLoad()) {
                node.ad.destroy2();
            }
        }

        Logger.debug("AdSDK", "RewardedAdListenerAdapter:onAdClosed::%s:%s", placement, placement.getAdListeners().size());
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdClosed(node, ad);
                }
            }
        });
    }

    @Override
    public void onAdRemoved(final AdNode<RewardedAd> node) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdRemoved(node);
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(AdNode<RewardedAd> node, NativeAd ad, int errorCode) {
        // Failures are reported only in STATE_LOADING. Once a preload has moved the state on,
        // later failures are dropped and no second preload is attempted.
        if (placement.getLoadState() != RewardedAdPlacement.STATE_LOADING) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdFailedToLoad(node, ad, errorCode);
                }
            }
        });
        // Switches the state to STATE_FAILED and loads again from the head of the chain.
        placement.preloadAd(false);
    }

    @Override
    public void onAdImpression(final AdNode<RewardedAd> node, final NativeAd ad) {
        // Impressions are not forwarded while the placement is in STATE_PLAYING.
        if (placement.getLoadState() == RewardedAdPlacement.STATE_PLAYING) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdImpression(node, ad);
                }
            }
        });
    }

    @Override
    public void onAdStarted(AdNode<RewardedAd> node, NativeAd ad) {
        // A start is handled as a load, so it also notifies onAdLoaded listeners and can trigger a
        // preload.
        this.onAdLoaded(node.ad, ad);
    }

    @Override
    public void onAdFailed(final RewardedAd rewardedAd, final NativeAd ad, final int errorCode) {
        // Uses the same gate as onAdFailedToLoad, but it does not retry with a preload.
        if (placement.getLoadState() != RewardedAdPlacement.STATE_LOADING) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdFailed(rewardedAd, ad, errorCode);
                }
            }
        });
    }
}
