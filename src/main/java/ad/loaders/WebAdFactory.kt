package ad.loaders

import ads.config.AdConfig
import ads.core2.AdCreator
import ads.core2.AdProviderFactory
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2

class WebAdFactory(private val adLoader: AdProviderFactory) : AdCreator<AdConfig> {
    override fun build(uri: DeepLink2, context: AppContextProvider): AdConfig {
        val ad = AdConfig(uri.uri, adLoader, context)
        // Extras are assigned as config, not loaded; adLoader and context go to AdConfig.
        ad.setConfig(uri.extras)
        return ad
    }
}
