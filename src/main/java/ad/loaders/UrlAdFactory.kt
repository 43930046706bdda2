/*
 * Builds an AdRoll from the uri's last path segment (null without a uri) and the link's extras,
 * ignoring the context.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2
import ads6.AdRoll

class UrlAdFactory : AdCreator<AdRoll> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): AdRoll {
        return AdRoll(deepLink.uri?.lastPathSegment, deepLink.extras)
    }
}
