package ads.core2

import android.net.Uri
import app.playback.api.ClientSession
import org.json.JSONObject

/**
 * The ad config one AdCache build came from: which ad paths the session's URI filter lets through,
 * and whether a config is the one already built.
 */
internal class AdSource(
    config: AdSettings2,
    private val uriFilter: UriMatcher2?,
    analytics: ClientSession?,
    private val definitions: JSONObject
) {
    /**
     * Without a URI filter, a path passes unless a subscription filter of the config (filter.<product id>) excludes it.
     */
    fun matchesPath(path: Uri?): Boolean = uriFilter?.matches(path) ?: filters.all { it.matches(path) }

    private val filters = definitions.optJSONObject("filter")?.keys()?.asSequence()?.map { UriFilter(it, definitions) }?.toList().orEmpty()

    fun matchesDefinition(definition: JSONObject): Boolean = definition.toString() == definitions.toString()
}
