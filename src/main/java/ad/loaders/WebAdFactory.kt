/*
 * Builds an AdConfig holding the link's uri, the injected AdProviderFactory and the context, then
 * passes the extras to setConfig before returning it.
 */
package ad.loaders

import ads.config.AdConfig
import ads.core2.AdCreator
import ads.core2.AdProviderFactory
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2

class WebAdFactory(private val adLoader: AdProviderFactory) : AdCreator<AdConfig> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): AdConfig {
        val ad = AdConfig(deepLink.uri, adLoader, context)
        ad.setConfig(deepLink.extras)
        return ad
    }
}
