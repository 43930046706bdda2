/*
 * Wraps another SessionHandle and remembers its answers per key or pattern, so later calls with
 * the same argument are answered from a map instead of the delegate.
 */
package app.config

import app.playback.api.SessionHandle
import app.config.Response
import org.json.JSONObject

/**
 * Caches values derived from [delegate].
 */
class CachingConfigSource(private val delegate: SessionHandle) : SessionHandle {

    private val valueCache = hashMapOf<String, Response?>()
    private val mapCache = hashMapOf<String, Map<String, Response>>()
    private val stringMapCache = hashMapOf<String, Map<String, String>>()
    private val jsonCache = hashMapOf<String, JSONObject>()
    private val stringCache = hashMapOf<String, String?>()

    override fun resolve(key: String): Response? {
        // Membership is tested rather than a null value, so a null answer is cached too and the
        // delegate is not asked again for that key.
        if (key !in valueCache) valueCache[key] = delegate.resolve(key)
        return valueCache[key]
    }

    override fun getEntriesAsString(pattern: String): String? {
        if (pattern !in stringCache) stringCache[pattern] = delegate.getEntriesAsString(pattern)
        return stringCache[pattern]
    }
}
