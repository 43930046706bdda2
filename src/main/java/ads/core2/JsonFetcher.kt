package ads.core2

import android.net.Uri
import org.json.JSONObject

/**
 * Looks up the remote ad config of one ad path.
 */
interface JsonFetcher {
    fun getPathConfig(path: Uri): JSONObject?
}
