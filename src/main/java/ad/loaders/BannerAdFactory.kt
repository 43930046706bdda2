package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import ads.interstitial.AppStartInterstitial
import app.navigation2.DeepLink2

class BannerAdFactory : AdCreator<AppStartInterstitial> {
    override fun build(uri: DeepLink2, context: AppContextProvider): AppStartInterstitial {
        // Every per-type lookup uses uri.type, so the link's type selects the entry, int param,
        // setting and bundle.
        val ad = AppStartInterstitial(
            context.getApplication(),
            uri.uri,
            context.getAdSettings(),
            context.getIntParam(uri.type!!),
            context.getLogger(),
            uri,
            context.getEntry(uri.type!!),
            context.getIntSetting(uri.type!!),
            context.getBundle(uri.type!!),
            context.getDeviceInfo()
        )
        ad.load(uri.extras)
        return ad
    }
}
