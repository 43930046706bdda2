package app.config

import org.json.JSONObject

/**
 * A set of config values by key. Implementations override one name of each pair below
 * (asString/getString, toJson/getJson, getResponse/get, keys/getKeys); the other reads through it.
 */
interface ConfigValues {
    fun asString(): String = getString()
    fun getString(): String = asString()
    fun toJson(): JSONObject? = getJson()
    fun getJson(): JSONObject? = toJson()
    fun getResponse(key: String): Response? = get(key)
    operator fun get(key: String): Response? = getResponse(key)
    fun keys(): Set<String> = getKeys()
    fun getKeys(): Set<String> = keys()
}
