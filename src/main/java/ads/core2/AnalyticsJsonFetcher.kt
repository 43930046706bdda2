package ads.core2

import android.net.Uri
import app.playback.api.ClientSession
import org.json.JSONObject

/**
 * Reads an ad path's config, or a language's type defaults, from the analytics session's remote
 * config. Without a session, or when the entry has no JSON, there is no config.
 */
class AnalyticsJsonFetcher(private val session: ClientSession?) : JsonFetcher {
    override fun getPathConfig(path: Uri): JSONObject? {
        return session?.resolve(path.toString())?.getJson()
    }

    override fun getTypeOverrides(language: String?): JSONObject? {
        return language?.let { session?.resolve(it)?.getJson() }
    }
}
