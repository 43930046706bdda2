package app.config

import app.json.ObjectJsonWrapper
import json.JsonElement
import org.json.JSONObject

/**
 * One value of a config source or JSON API answer. Implementations override one name of each
 * pair below (asString/getString, toJson/getJson); the other name reads through it.
 */
interface Response {
    fun asString(): String = getString()
    fun getString(): String = asString()
    fun toJson(): JSONObject? = getJson()
    fun getJson(): JSONObject? = toJson()
    fun asJsonType(): JsonElement? = null
    fun asTyped(): TypedValue? = null

    /** The typed view: the value's own, else its JSON-primitive view. */
    fun asValues(): TypedValue? = asTyped() ?: asJsonType()

    fun asResponse(): Response = this

    companion object {
        @JvmStatic
        fun wrap(value: Any?): Response? = ObjectJsonWrapper.wrapNonNull(value)
    }
}
