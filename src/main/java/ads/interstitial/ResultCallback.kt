package ads.interstitial

import ads.core.AdError2
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

open class ResultCallback<T> : AdListener() {
    /**
     * Does nothing by default; subclasses override it to receive the loaded value.
     */
    open fun onResult(result: T) = Unit

    /**
     * A failed load as an ad error; the SDK's load failure arrives here with its code, message
     * and domain.
     */
    open fun onAdFailed(error: AdError2) = Unit

    override fun onAdFailedToLoad(error: LoadAdError) = onAdFailed(AdError2(error.code, error.message, error.domain, null, null))

    /**
     * The SDK's full-screen callbacks of a shown ad as this listener's: shown as opened, dismissed
     * as closed, clicks and impressions as they are.
     */
    fun fullScreenCallback(): FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() = onAdOpened()
        override fun onAdDismissedFullScreenContent() = onAdClosed()
        override fun onAdClicked() = this@ResultCallback.onAdClicked()
        override fun onAdImpression() = this@ResultCallback.onAdImpression()
    }
}
