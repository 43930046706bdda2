/*
 * Builds a ContentAd from the application, tracker and the entry for the link's type, then calls
 * load with the link's extras before returning it; the type must be non-null.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import app.ads2.ContentAd
import app.navigation2.DeepLink2

class ContentAdFactory : AdCreator<ContentAd> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): ContentAd {
        val ad = ContentAd(
            context.getApplication(),
            context.getTracker(),
            context.getEntry(deepLink.type!!)
        )
        ad.load(deepLink.extras)
        return ad
    }
}
