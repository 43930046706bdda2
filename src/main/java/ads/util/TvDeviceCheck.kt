/*
 * Reports a TV device when the UI mode type is television or the package manager declares a TV
 * feature. Leanback is checked only on API 21 and later, and leanback-only on API 26 and later.
 */
package ads.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

object TvDeviceCheck {
    private fun hasFeature(context: Context, feature: String): Boolean {
        return context.packageManager.hasSystemFeature(feature)
    }

    fun isTelevision(context: Context): Boolean {
        // Masking keeps only the type bits, so other uiMode bits, such as night mode, don't affect
        // the comparison.
        val uiMode: Int = context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        var isTv: Boolean = (uiMode == Configuration.UI_MODE_TYPE_TELEVISION)
        isTv = isTv || hasFeature(context, PackageManager.FEATURE_TELEVISION)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isTv = isTv || hasFeature(context, PackageManager.FEATURE_LEANBACK)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isTv = isTv || hasFeature(context, PackageManager.FEATURE_LEANBACK_ONLY)
        }

        return isTv
    }
}
