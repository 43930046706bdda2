/*
 * Loads ads for URIs, lists URIs to preload, stores JSON per URI, and is set up through init with
 * the application and a JSON config.
 */
package ads.core2

import android.app.Application
import android.net.Uri
import ads.extras.ExtendedAd
import org.json.JSONObject

/**
 * Also acts as a URI matcher and JSON filter.
 */
interface AdLoader : UriMatcher2, JsonFilter {

    fun loadAd(
        uri: Uri?
    ): ExtendedAd?

    fun getPreloadUris(): List<Uri>

    fun getConfigReader(): ConfigReader?

    fun storeAdData(
        uri: Uri?,
        json: JSONObject?
    )

    fun reset()

    fun init(
        app: Application,
        json: JSONObject
    ): Boolean

}
