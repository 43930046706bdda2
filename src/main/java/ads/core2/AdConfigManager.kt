package ads.core2

import org.json.JSONObject

/**
 * The session's view of its loaded ad config: ready once the loader holds a config, its ad paths
 * as the URI filter and their remote path configs as the JSON filter. Work is posted to the
 * session's executor; dismiss drops the loaded ads.
 */
internal class AdConfigManager private constructor(
    private val adContext: AdContext,
    listeners: AdRequestHandler,
    settings: AdSettings2,
    private val adLoader: AdLoader
) : WebBridge {

    override fun getReady(): Boolean = adLoader.getConfigReader() != null

    override fun post(runnable: Runnable) {
        adContext.executor.execute(runnable)
    }

    override fun getJsonFilter(): JSONObject {
        val filter = JSONObject()
        adLoader.getPreloadUris().forEach { uri ->
            adContext.jsonFetcher?.getPathConfig(uri)?.let { filter.put(uri.toString(), it) }
        }
        return filter
    }

    override fun dismiss() {
        adLoader.reset()
    }

    override fun getUriFilter(): Set<String> = adLoader.getPreloadUris().mapTo(LinkedHashSet()) { it.toString() }

    companion object {
        fun create(
            adContext: AdContext,
            listeners: AdRequestHandler,
            settings: AdSettings2,
            adLoader: AdLoader
        ): WebBridge = AdConfigManager(adContext, listeners, settings, adLoader)
    }
}
