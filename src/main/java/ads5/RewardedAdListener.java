package ads5;

import ads.nativead.NativeAd;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Listener for {@link RewardedAd}
 */
public interface RewardedAdListener<T> {
	/**
	 * Called when the reward of the ad is claimed
	 */
	void onUserRewarded(T ad, NativeAd wrappedAd, RewardItem rewardItem);

	/**
	 * Called when the ad failed to load
	 */
	void onRewardedAdFailed(T ad, NativeAd wrappedAd, int errorCode);
}
