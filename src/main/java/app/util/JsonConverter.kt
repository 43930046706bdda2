/*
 * Builds a JSONObject from a map, converting keys and values to strings and skipping null or empty
 * ones. It returns null if construction throws.
 */
package app.util

import org.json.JSONObject

object JsonConverter {
    fun toJsonObject(stringObjectMap: Map<*, *>): JSONObject? {
        val map: MutableMap<String, String> = HashMap()
        for ((key, value) in stringObjectMap) {
            if (key === null || value === null || key.toString().isEmpty() || value.toString().isEmpty()) {
                continue
            }
            map[key.toString()] = value.toString()
        }
        return runCatching {
            JSONObject(map)
        }.getOrNull()
    }
}
