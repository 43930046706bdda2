/*
 * Creates an ad from a deep link, or null, and looks up ad creators by name.
 */
package ads.core2

import ads.extras.ExtendedAd
import app.navigation2.DeepLink2

interface AdProviderFactory {
    fun createAd(
        deepLink: DeepLink2,
        provider: AppContextProvider?
    ): ExtendedAd?
    fun getAdFactory(name: String?): AdCreator<*>?
}
