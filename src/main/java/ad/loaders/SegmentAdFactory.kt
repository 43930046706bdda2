/*
 * Obtains an AdDataStore through AdDataStore.create, keyed by the last segment of the link's uri
 * (null when there is no uri), and loads it with the extras.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2
import ads6.AdDataStore

class SegmentAdFactory : AdCreator<AdDataStore> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): AdDataStore {
        val ad = AdDataStore.create(deepLink.uri?.lastPathSegment)
        ad.load(deepLink.extras)
        return ad
    }
}
