/*
 * Fans each per-ad event out to the placement's shared listener set on the MainExecutor, and
 * drives the placement's load state. Each runnable fetches the set when it runs, not when it is
 * posted, so a finish(false) that clears the set in between silences the event. The state gates
 * pair with RewardedAdPlacement: load() sets STATE_LOADING, the first ready ad moves it to
 * STATE_PLAYING, and a failed load moves it to STATE_FAILED. Events outside a gate are dropped.
 */
package ads5;

import java.util.Iterator;
import java.util.Set;

import ads.nativead.NativeAd;
import app.ads4.AdNode;
import app.ads5.MainExecutor;
import com.google.android.gms.ads.rewarded.RewardItem;
import logging.Logger;

public class RewardedAdListenerAdapter extends GenericRewardedListener<RewardedAd> {
    /**
     * Shared by the adapters of all of the placement's ads; this adapter holds no listeners of its
     * own.
     */
    private RewardedAdPlacement placement;
    private MainExecutor executor;

    public RewardedAdListenerAdapter(RewardedAdPlacement placement) {
        Logger.debug("AdSDK", "RewardedAdListenerAdapter:%s", placement);
        this.placement = placement;
        // All listener calls are posted through this executor rather than made on the calling
        // thread.
        executor = MainExecutor.getInstance();
    }

    private Set<GenericRewardedListener> getAdListeners() {
        return placement.getAdListeners();
    }

    private void post(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void onAdReady(final RewardedAd rewardedAd, final NativeAd ad) {
        // The loop runs later on the executor and visits listeners in HashSet order, which need
        // not match the order they were added.
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onAdReady(rewardedAd, ad);
                }
            }
        });

        // Runs on the calling thread right after posting, so the next preload may start before
        // listeners see onAdReady. It only acts while the placement is enabled, preloading and in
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
    public void onClose(final AdNode<RewardedAd> node, final NativeAd ad) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onClose(node, ad);
                }
            }
        });
    }

    @Override
    public void onImpression(final AdNode<RewardedAd> node, final NativeAd ad) {
        // When the placement preloads, a wrapper that reports needsLoad is destroyed as soon as
        // its impression arrives, before listeners hear of the impression.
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
                    listener.onImpression(node, ad);
                }
            }
        });
    }

    @Override
    public void onExpire(final AdNode<RewardedAd> node) {
        // Forwarded without any state check, like onUserRewarded, onClose and onImpression.
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onExpire(node);
                }
            }
        });
    }

    @Override
    public void onReward(final AdNode<RewardedAd> node, final NativeAd ad, final int errorCode) {
        // Failures are reported only in STATE_LOADING. When preloadAd(false) acts, it moves the
        // state to STATE_FAILED, so later failures are dropped until the next load(). With preload
        // off, or with the placement disabled, the state stays STATE_LOADING and each failure is
        // reported.
        if (placement.getLoadState() != RewardedAdPlacement.STATE_LOADING) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onReward(node, ad, errorCode);
                }
            }
        });
        // Runs on the calling thread after posting, so the retry can start before listeners see
        // the failure.
        placement.preloadAd(false);
    }

    @Override
    public void onClick(final AdNode<RewardedAd> node, final NativeAd ad) {
        // onClick events are dropped once a ready ad has triggered the after-load preload and set
        // STATE_PLAYING. In every other state they reach the listeners.
        if (placement.getLoadState() == RewardedAdPlacement.STATE_PLAYING) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onClick(node, ad);
                }
            }
        });
    }

    @Override
    public void onExpand(AdNode<RewardedAd> node, NativeAd ad) {
        // A start is handled as a load, so it also notifies onAdReady listeners and can trigger a
        // preload.
        this.onAdReady(node.ad, ad);
    }

    @Override
    public void onRewardedAdFailed(final RewardedAd rewardedAd, final NativeAd ad, final int errorCode) {
        // Uses the same gate as onReward, but it does not retry with a preload.
        if (placement.getLoadState() != RewardedAdPlacement.STATE_LOADING) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<GenericRewardedListener> it = getAdListeners().iterator(); it.hasNext(); ) {
                    GenericRewardedListener listener = it.next();
                    listener.onRewardedAdFailed(rewardedAd, ad, errorCode);
                }
            }
        });
    }
}
