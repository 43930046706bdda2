/*
 * Builds an AdRollGroup directly from the uri's last path segment (null without a uri) and the
 * extras; the context is not used.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2
import ads6.AdRollGroup

class UriAdFactory : AdCreator<AdRollGroup> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): AdRollGroup {
        return AdRollGroup(deepLink.uri?.lastPathSegment, deepLink.extras)
    }
}
