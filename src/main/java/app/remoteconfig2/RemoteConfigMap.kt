/*
 * Exposes a Firebase Remote Config value map, backed by an optional map of defaults, through the
 * ConfigValues interface. Lookups prefer the remote value and fall back to the wrapped default.
 * Key listing merges both maps, while the JSON form holds only remote entries.
 */
package app.remoteconfig2

import app.config.ConfigValues
import app.config.Response
import app.json.ObjectJsonWrapper
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import org.json.JSONObject

internal class RemoteConfigMap private constructor(
    private val values: Map<String, FirebaseRemoteConfigValue>,
    private val defaults: Map<String, Any?>?
) : ConfigValues {

    override fun getString(): String {
        return getJson()?.toString() ?: ""
    }

    companion object {
        fun create(values: Map<String, FirebaseRemoteConfigValue>, defaults: Map<String, Any?>?): ConfigValues {
            return RemoteConfigMap(values, defaults)
        }

        fun createWithDefaults(defaults: Map<String, Any?>?): ConfigValues {
            // With an empty remote map, every get falls back to defaults.
            return RemoteConfigMap(HashMap(), defaults)
        }
    }

    override fun get(key: String): Response? {
        // E.g. remote {b} and defaults {a, b}: get(b) gives the remote value and get(a) the
        // wrapped default, while getKeys gives {a, b}.
        return RemoteConfigValue.create(values[key])
            ?: ObjectJsonWrapper.wrapNonNull(defaults?.get(key))
    }

    override fun getJson(): JSONObject? {
        // JSON text is assembled from the raw string values of the remote entries
        val realObject = HashMap<String, String>()
        for ((key, value) in values) {
            realObject[key] = value.asString()
        }
        // Returns null instead of throwing if JSONObject rejects the map; getString then yields an
        // empty string.
        return runCatching { JSONObject(realObject as Map<*, *>) }.getOrNull()
    }

    override fun getKeys(): Set<String> {
        val keys = HashSet<String>()
        keys.addAll(defaults?.keys ?: setOf())
        keys.addAll(values.keys)
        return keys;
    }

    fun getDefaults(): Map<String, Any?>? {
        return defaults
    }

    override fun toString(): String {
        return getString()
    }
}
