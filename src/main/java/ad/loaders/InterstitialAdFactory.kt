/*
 * Builds an InterstitialWrapper by relabelling the incoming link as a "DFPInterstitial" link,
 * asking the injected AdProviderFactory to create the inner ad for it, and wrapping that result
 * together with the extras.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AdProviderFactory
import ads.core2.AppContextProvider
import ads.interstitial.AppStartInterstitial
import ads.wrapper.InterstitialWrapper
import app.navigation2.DeepLink2
import app.navigation2.SimpleDeepLink

class InterstitialAdFactory(private val adLoader: AdProviderFactory) :
    AdCreator<InterstitialWrapper> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): InterstitialWrapper {
        // The local shadows the parameter, so every line below sees the "DFPInterstitial" link;
        // only the uri and extras carry over from the original.
        val deepLink =
            SimpleDeepLink("DFPInterstitial", deepLink.uri, deepLink.extras)
        // The `as AppStartInterstitial?` cast lets a null result through, but throws
        // ClassCastException if adLoader returns a different ad type.
        val ad = InterstitialWrapper(deepLink.extras, adLoader.createAd(deepLink, context) as AppStartInterstitial?)
        ad.load(deepLink.extras)
        return ad
    }
}
