package ads.core2

import android.net.Uri
import app.playback.api.ClientSession
import org.json.JSONObject

/**
 * Reads an ad path's config from the analytics session's remote config. Without a session, or
 * when the path has no JSON entry, there is no config.
 */
class AnalyticsJsonFetcher(private val session: ClientSession?) : JsonFetcher {
    override fun getPathConfig(path: Uri): JSONObject? {
        return session?.resolve(path.toString())?.getJson()
    }
}
