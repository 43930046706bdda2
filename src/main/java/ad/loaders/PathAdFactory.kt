/*
 * Builds a PanelNativeGroup named after the last path segment of the link's uri, then calls
 * parseConfig with the extras before returning it.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2
import app.navigation2.PanelNativeGroup

class PathAdFactory : AdCreator<PanelNativeGroup> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): PanelNativeGroup {
        // The name argument is null when the uri is null, and the type must be non-null for the
        // entry lookup.
        val adWrapper = PanelNativeGroup(
            context.getApplication(),
            context.getContext(),
            deepLink.uri?.lastPathSegment,
            deepLink,
            context.getEntry(deepLink.type!!),
            context.getDeviceInfo()
        )
        adWrapper.parseConfig(deepLink.extras)
        return adWrapper
    }
}
