/*
 * Delegates entirely to RewardedAdFactory.create, passing the application, the whole deep link and
 * device info, and returns its RewardedAdPlacement unchanged.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2
import ads5.RewardedAdFactory
import ads5.RewardedAdPlacement

class ServiceAdFactory : AdCreator<RewardedAdPlacement> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): RewardedAdPlacement {
        return RewardedAdFactory.create(context.getApplication(), deepLink, context.getDeviceInfo())
    }
}
