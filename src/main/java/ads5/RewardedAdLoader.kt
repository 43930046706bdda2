/*
 * Loads a Google Mobile Ads rewarded ad for one ad unit and reports the outcome to a
 * BaseRewardedAd listener. load returns silently if the context, the ad unit id or the request is
 * null. Otherwise it passes the SDK a private callback that holds this loader, and that callback
 * clears the loader's loading flag on either outcome. A loaded ad is handed on with false, and a
 * failure passes on only its error code.
 */
package ads5

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import logging.Logger

class RewardedAdLoader(private val context: Context?, private val adUnitId: String?) {

    /**
     * Set to true once the SDK load call returns, and set back to false by AdLoadCallback when a
     * result arrives.
     */
    private var loading: Boolean = false

    fun load(request: AdManagerAdRequest?, callback: BaseRewardedAd?) {

        context ?: return
        adUnitId ?: return
        request ?: return
        RewardedAd.load(
            context,
            adUnitId,
            request,
            AdLoadCallback(
                callback, this
            )
        )
        loading = true

        Logger.e(
            "AdSDK",
            "%s:%s:%s:%s",
            "RewardedAdLoader",
            this.hashCode(),
            "load",
            adUnitId

        )
    }

    /**
     * Keeps the loader so it can write the loader's private loading flag, which a nested class is
     * allowed to do.
     */
    private class AdLoadCallback(
        private val listener: BaseRewardedAd?, private val loader: RewardedAdLoader
    ) : RewardedAdLoadCallback() {

        override fun onAdFailedToLoad(adError: LoadAdError) {
            super.onAdFailedToLoad(adError)
            Logger.e(
                "AdSDK",
                "onAdFailedToLoad:%s:%s:%s",
                adError.cause,
                adError.code,
                adError
            )
            loader.loading = false
            // The listener is optional; with a null listener the failure is only logged.
            listener?.onLoadFailed(adError.code)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            super.onAdLoaded(rewardedAd)
            Logger.e(
                "AdSDK",
                "onAdLoaded %s",
                loader.adUnitId
            )
            loader.loading = false
            listener?.onLoadSuccess(rewardedAd, false)
        }
    }
}
