/*
 * Declares how a typed, possibly null ad is built from a deep link and provider.
 */
package ads.core2

import ads.extras.ExtendedAd
import app.navigation2.DeepLink2

interface AdCreator<T : ExtendedAd?> {
    fun build(
        deepLink: DeepLink2,
        provider: AppContextProvider
    ): T

}
