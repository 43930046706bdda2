/*
 * Accepts an ad only if it is one of the three listed ad classes and the type is 0 or 2.
 */
package ad.loader2

import ads.nativead.NativeAd
import ads2.AdmobInterstitial
import ads2.DfpInterstitial
import com.torvitec.monetize.v2.nativead.internal.AdmobNativeAd

object NativeAdFilter {

    fun isEligible(ad: NativeAd, type: Int): Boolean {
        val canReplace = ad is DfpInterstitial || ad is AdmobInterstitial || ad is AdmobNativeAd
        return canReplace && (type == 0 || type == 2)
    }

}
