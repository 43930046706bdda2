package ads.core2

import android.net.Uri
import org.json.JSONObject

/**
 * Looks up the remote ad config of one ad path, and of one language's ad types.
 */
interface JsonFetcher {
    fun getPathConfig(path: Uri): JSONObject?

    /**
     * The remote type defaults of one language section, which replace the local ones.
     */
    fun getTypeOverrides(language: String?): JSONObject?
}
