/*
 * Starts an interstitial load for one placement and passes the outcome to a ResultCallback. load
 * returns early if the context, placement id or request is null; otherwise it calls
 * InterstitialAd.load with an inner LoadCallback and sets loaded. That callback sets the outer
 * loaded flag back to false on either outcome.
 */
package ads.interstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Loads an ad for [placementId] and reports the outcome to a [ResultCallback].
 */
class PlacementLoader(
    private val context: Context?,
    val placementId: String?
) {
    var loaded: Boolean? = false
        private set

    fun load(adRequest: AdRequest?, callback: ResultCallback<Any>?) {
        context ?: return
        placementId ?: return
        adRequest ?: return
        InterstitialAd.load(context, placementId, adRequest, LoadCallback(callback))
        loaded = true
    }

    private inner class LoadCallback(private val callback: ResultCallback<Any>?) :
        InterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            loaded = false
            // ResultCallback turns this into onAdFailed with an AdError2 holding the error's code,
            // message and domain.
            callback?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            loaded = false
            callback?.onResult(ad)
        }
    }
}
