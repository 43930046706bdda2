/*
 * Links one RewardedAd to its placement listener. The constructor makes the node the ad's
 * listener, and the rewarded-only callbacks (failure and user reward) go to the same listener
 * given to the AdNode base. With a null listener they are dropped.
 */
package ads5;

import ads.nativead.NativeAd;
import app.ads4.AdNode;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardedAdNode extends AdNode<RewardedAd> implements RewardedAdListener<RewardedAd> {
    private GenericRewardedListener<RewardedAd> rewardedListener;

    RewardedAdNode(RewardedAd ad, GenericRewardedListener<RewardedAd> listener) {
        super(ad, listener);
        this.rewardedListener = listener;
        ad.setAdListener(this);
    }

    @Override
    public void onRewardedAdFailed(RewardedAd ad, NativeAd adView, int errorCode) {
        if (rewardedListener != null) {
            rewardedListener.onRewardedAdFailed(ad, adView, errorCode);
        }
    }

    @Override
    public void onUserRewarded(RewardedAd ad, NativeAd adView, RewardItem info) {
        if (rewardedListener != null) {
            rewardedListener.onUserRewarded(ad, adView, info);
        }
    }
}
