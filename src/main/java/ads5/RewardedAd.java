package ads5;

import ads.nativead.NativeAd;

/**
 * A rewarded ad.
 */
public interface RewardedAd extends NativeAd {
	/**
	 * Set the listener for rewarded ad events
	 */
	<T extends RewardedAd> void setAdListener(RewardedAdListener<T> listener);

	/**
	 * returns true if the current ad has already been shown, otherwise false
	 */
	boolean isShowing();
}
