package ads.core2

import android.os.Handler
import android.os.Looper
import ads.sdk.AdController
import app.net.BackendRedirect
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Starts an ad session once it is built: registers its ad sources (AdSourceRegistrar), then loads
 * its ad config, the JSON at the ad server URL (adConfigUrl) or else the local raw resource
 * (localConfigResId), on the session's executor. The config goes through the session's tracker (the
 * subscription filter) to the ad loader on the main thread; AdController keeps it, and each ad
 * type it names is handed to the event sink, which starts the ad SDK serving that type.
 */
class AdConfigLoader private constructor(private val session: AppComponents) {

    private fun load() {
        try {
            val json = fetch(session.adConfigUrl) ?: readLocal(session.localConfigResId) ?: return
            val config = session.tracker?.transform(json) ?: json
            session.adNetworkConfig?.onRemoteConfigResponse(config)
            Handler(Looper.getMainLooper()).post { apply(config) }
        } catch (e: Exception) {
            session.adNetworkConfig?.onError(e)
        }
    }

    private fun apply(config: JSONObject) {
        try {
            // Kept first: the ads the loader builds read it (the house offers' defaultUrl).
            AdController.get().setConfig(config)
            if (!session.adLoader.init(session.application, config)) return
            // The placements are ready: the banner listeners now load their ads, later ones at once.
            session.settings.setFullscreen(true)
            session.settings.setAutoRefresh(true)
            session.listeners.onDestroy()
            session.region?.let { config.optJSONObject(it) }?.let { startSdks(it) }
            session.adNetworkConfig?.onRemoteConfigUpdated(config)
        } catch (e: Exception) {
            session.adNetworkConfig?.onError(e)
        }
    }

    /** Hands every "type" value of the section, nested ones included, to the event sink. */
    private fun startSdks(node: Any?) {
        when (node) {
            is JSONObject -> node.keys().forEach { key ->
                val value = node.opt(key)
                if (key == "type" && value is String) session.eventSink.putString(key, value) else startSdks(value)
            }
            is JSONArray -> for (i in 0 until node.length()) startSdks(node.opt(i))
        }
    }

    /** The JSON object at url; null when there is no url, the call fails or the body is no object. */
    private fun fetch(url: String?): JSONObject? {
        if (url.isNullOrEmpty()) return null
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && !body.isNullOrEmpty()) JSONObject(body) else null
            }
        } catch (e: Exception) {
            session.adNetworkConfig?.onError(e)
            null
        }
    }

    /** The JSON object of the raw resource; null when there is none. */
    private fun readLocal(rawId: Int): JSONObject? {
        if (rawId == 0) return null
        return try {
            session.application.resources.openRawResource(rawId).bufferedReader().use { JSONObject(it.readText()) }
        } catch (e: Exception) {
            session.adNetworkConfig?.onError(e)
            null
        }
    }

    companion object {
        private val client: OkHttpClient by lazy { BackendRedirect.install(OkHttpClient.Builder()).build() }

        @JvmStatic
        fun start(session: AppComponents): AppComponents {
            AdSourceRegistrar(session.requestBuilder)
            val loader = AdConfigLoader(session)
            session.executor.execute { loader.load() }
            return session
        }
    }
}
