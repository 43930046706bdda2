/*
 * Gets a deep link's URI or its string, using Uri.EMPTY when link or URI is null.
 */
package app.navigation2

import android.net.Uri

object DeepLinkUtils {
    @JvmStatic
    fun getUriOrEmpty(deepLink: DeepLink2?): Uri {
        return (if (deepLink == null) null else deepLink.uri) ?: Uri.EMPTY
    }

    @JvmStatic
    fun getUriString(deepLink: DeepLink2?): String {
        return getUriOrEmpty(deepLink).toString()
    }
}
