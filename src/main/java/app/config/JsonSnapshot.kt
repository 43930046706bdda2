/*
 * Selects entries of a ConfigValues source whose keys match a regular expression, returning a map,
 * a string map, a JSONObject or JSON text. Every public method goes through findEntries; the
 * string forms convert values with asString and JsonConverter.
 */
package app.config

import app.playback.api.EntryListing
import app.util.JsonConverter
import app.config.ConfigValues
import app.config.Response
import org.json.JSONObject
import java.util.regex.Pattern

class JsonSnapshot(private val source: ConfigValues) : EntryListing {

    /**
     * containsMatchIn accepts a match anywhere in the key, so "ad" selects both "ad_unit" and
     * "header"; keys whose value in source is null are dropped.
     */
    private fun filterEntries(filter: Regex?): Map<String, Response> =
        source.keys()
            .filter { key -> filter == null || filter.containsMatchIn(key) }
            .mapNotNull { key -> source[key]?.let { key to it } }
            .toMap()

    private fun findEntries(pattern: String): Map<String, Response> {
        // A pattern that fails to compile gives a null filter, which keeps every key, so "["
        // returns all entries instead of throwing.
        val compiled = runCatching { Pattern.compile(pattern) }.getOrNull()
        val regex = compiled?.toRegex()
        return filterEntries(regex)
    }

    /**
     * Collects a group of properties as [JSONObject].
     */
    fun toJson(pattern: String): JSONObject {
        val strings = toStringMap(pattern)
        return JsonConverter.toJsonObject(strings) ?: JSONObject()
    }

    fun getEntries(pattern: String): Map<String, Response> {
        return findEntries(pattern)
    }

    fun toStringMap(pattern: String): Map<String, String> =
        getEntries(pattern).mapValues { (_, value) ->
            value.asString()
        }

    override fun getEntriesAsString(pattern: String): String? {
        return toJson(pattern).toString()
    }
}
