/*
 * Builds a PanelNative for the link, optionally tags it from the per-type bundle, then calls
 * configure with the link's extras; TrayAdFactory routes its slot requests through here.
 */
package ad.loaders

import ads.core2.AdCreator
import ads.core2.AppContextProvider
import app.navigation2.DeepLink2
import app.navigation2.PanelNative

class PanelNativeAdFactory : AdCreator<PanelNative> {
    override fun build(deepLink: DeepLink2, context: AppContextProvider): PanelNative {
        val adWrapper = PanelNative(
            context.getApplication(),
            "panel_native",
            deepLink,
            context.getContext(),
            context.getEntry(deepLink.type!!),
            context.getDeviceInfo()
        )

        val data = context.getBundle(deepLink.type!!)
        // The tag is set only when the bundle flag is true and the key is non-blank. For example,
        // TrayRequestContext puts a flag and a row/col path for "panelNative" bundles, so that
        // path becomes the tag.
        data?.run {
            val multipleKey = getBoolean("data_key_to_allow_multiple_keys", false)
            val adKey = getString("data_key_for_ad")
            if (multipleKey && !adKey.isNullOrBlank()) {
                adWrapper.setTag(adKey)
            }
        }

        adWrapper.configure(deepLink.extras)
        return adWrapper
    }
}
