/*
 * Creates an EmptyAd that needs nothing from the context provider, and calls load with the link's
 * extras before returning it.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import ads3.EmptyAd
import app.navigation2.DeepLink2

class EmptyAdFactory : AdCreator<EmptyAd> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): EmptyAd {
        val ad = EmptyAd()
        ad.load(deepLink.extras)
        return ad
    }
}
