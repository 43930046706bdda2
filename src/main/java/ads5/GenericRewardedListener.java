/*
 * No-op listener for both the NativeAdEvents and RewardedAdListener callbacks, so callers override
 * only the ones they need. The one callback with behaviour is onError, which hands the error to
 * AdEventDispatcher together with this listener.
 */
package ads5;

import app.ads4.AdNode;

import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;

import com.google.android.gms.ads.rewarded.RewardItem;

public class GenericRewardedListener<R> implements NativeAdEvents<AdNode<RewardedAd>>, RewardedAdListener<R> {

    @Override
    public void onUserRewarded(R ad, NativeAd wrappedAd, RewardItem rewardItem) {

    }

    @Override
    public void onRewardedAdFailed(R ad, NativeAd wrappedAd, int errorCode) {

    }

    @Override
    public void onError(AdNode<RewardedAd> reference, NativeAd nativeAd, int code, String errorMessage) {
        // A subclass that overrides onError without calling super skips this dispatch.
        AdEventDispatcher.dispatch(this, reference, nativeAd, code, errorMessage);
    }

    @Override
    public void onClose(AdNode<RewardedAd> ad, NativeAd wrappedAd) {

    }

    @Override
    public void onImpression(AdNode<RewardedAd> ad, NativeAd wrappedAd) {

    }

    @Override
    public void onExpire(AdNode<RewardedAd> ad) {

    }

    @Override
    public void onReward(AdNode<RewardedAd> ad, NativeAd wrappedAd, int errorCode) {

    }

    @Override
    public void onExpand(AdNode<RewardedAd> ad, NativeAd wrappedAd) {

    }

    @Override
    public void onClick(AdNode<RewardedAd> ad, NativeAd wrappedAd) {

    }

    public void onAdReady(R ad, NativeAd nativeAd) {

    }
}
