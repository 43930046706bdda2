/*
 * Adapts any non-null value to Response. Its text comes from a nested Response's own string form,
 * or otherwise from toString.
 */
package app.json

import json.JsonElement as JsonType
import app.config.Response
import org.json.JSONObject

internal class ObjectJsonWrapper private constructor(val value: Any) : Response {

    companion object {
        fun wrapNonNull(value: Any?): Response? {
            return value?.let { ObjectJsonWrapper(it) }
        }
    }

    override fun asString(): String {
        return (value as? Response)?.asString() ?: value.toString()
    }

    override fun toJson(): JSONObject? {
        return if (value is JSONObject) {
            value
        } else {
            // Values other than JSONObject are parsed from their text; a parse failure yields null
            // instead of throwing.
            runCatching {
                JSONObject(value.toString())
            }.getOrNull()
        }
    }

    override fun asJsonType(): JsonType? = JsonTypeWrapper.wrapIfJsonType(value)
}
