/*
 * Builds an AppStartInterstitial from a deep link, drawing shared services from the context
 * provider and per-type values keyed by the link's type, and returns it after calling load with
 * the link's extras.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import ads.interstitial.AppStartInterstitial
import app.navigation2.DeepLink2

class BannerAdFactory : AdCreator<AppStartInterstitial> {
    /**
     * deepLink.type must be non-null, because each `!!` throws a NullPointerException before any
     * ad is constructed.
     */
    override fun build(deepLink: DeepLink2, context: AppContextProvider): AppStartInterstitial {
        // Every per-type lookup uses deepLink.type, so the link's type selects the entry, int
        // param, setting and bundle.
        val ad = AppStartInterstitial(
            context.getApplication(),
            deepLink.uri,
            context.getAdSettings(),
            context.getIntParam(deepLink.type!!),
            context.getLogger(),
            deepLink,
            context.getEntry(deepLink.type!!),
            context.getIntSetting(deepLink.type!!),
            context.getBundle(deepLink.type!!),
            context.getDeviceInfo()
        )
        ad.load(deepLink.extras)
        return ad
    }
}
