package ads5

import android.content.Context
import logging.Logger

class RewardedAdLoader(private val context: Context?, private val adUnitId: String?) {

    private var loading: Boolean = false

    /**
     * Returns silently if the context, ad unit or request is null; loading is set only once a load
     * has been started.
     */
    fun load(request: f6.a_2?, callback: BaseRewardedAd?) {

        context ?: return
        adUnitId ?: return
        request ?: return
        v6.b_2.a(
            context,
            adUnitId,
            request,
            AdLoadCallback(
                callback, this
            )
        )
        loading = true

        Logger.Log2.e(
            "AdSDK",
            "%s:%s:%s:%s",
            "RewardedAdLoader",
            this.hashCode(),
            "load",
            adUnitId

        )
    }

    private class AdLoadCallback(
        private val listener: BaseRewardedAd?, private val that: RewardedAdLoader
    ) : v6.c_2() {

        override fun a(adError: e6.m_2) {
            super.a(adError)
            Logger.Log2.e(
                "AdSDK",
                "onAdFailedToLoad:%s:%s:%s",
                adError.a(),
                adError.b(),
                adError
            )
            // Both outcomes clear loading before the listener is notified, so a failed load does
            // not leave it set.
            that.loading = false
            listener?.onLoadFailed(adError.b())
        }

        override fun b(rewardedAd: v6.b_2) {
            super.b(rewardedAd)
            Logger.Log2.e(
                "AdSDK",
                "onAdLoaded %s",
                that.adUnitId
            )
            that.loading = false
            listener?.onLoadSuccess(rewardedAd, false)
        }
    }
}
