/*
 * Serves configuration values from a JSON object, with an optional map as a fallback. Lookups
 * check the JSON first and then the map, and the key set merges both.
 */
package app.json

import app.config.ConfigValues
import app.config.Response
import org.json.JSONException
import org.json.JSONObject

internal class JsonMapWrapper private constructor(
    private val json: JSONObject,
    val map: Map<String, Any?>?,
) : ConfigValues {

    companion object {
        @Throws(JSONException::class)
        fun wrapJsonAndMap(
            json: JSONObject?,
            map: Map<String, Any?>?,
        ): ConfigValues? {
            // Null JSON gives null; otherwise the object is re-parsed from its text, so later
            // changes to the caller's object do not show here.
            return json?.let { JsonMapWrapper(JSONObject(it.toString()), map) }
        }

        fun wrapMapOnly(map: Map<String, Any?>?): ConfigValues {
            return JsonMapWrapper(JSONObject(), map)
        }
    }

    override fun asString(): String = json.toString()

    override fun getResponse(key: String): Response? {
        // A JSON entry wins over a map entry with the same key; the map is consulted only when opt
        // returns null because the key is absent.
        return ObjectJsonWrapper.wrapNonNull(json.opt(key)) ?: ObjectJsonWrapper.wrapNonNull(map?.get(key))
    }

    override fun toJson(): JSONObject = json

    override fun keys(): Set<String> {
        val keys = HashSet<String>()
        keys += map?.keys ?: emptySet()
        for (jsonKey in json.keys()) {
            keys += jsonKey
        }
        return keys
    }

    override fun toString(): String = asString()
}
