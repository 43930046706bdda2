/*
 * Wraps one value in a JSONObject under a fixed key and reads it back through org.json's opt
 * getters, which coerce the stored value or return their defaults when it cannot be converted. The
 * other overrides delegate to JsonElement's defaults, and asPrimitive returns this instance.
 */
package json2

import json.JsonElement
import app.config.Response
import org.json.JSONObject

open class JsonValue constructor(private val value: Any?) : JsonElement {

    private val json = JSONObject()

    private val keyName: String = "key"

    init {
        // org.json's put removes the key when given null, so a null value makes every getter
        // return its default.
        json.put(keyName, value)
    }

    override fun getString(): String = json.optString(keyName)

    override fun getLong(): Long = json.optLong(keyName)

    override fun getDouble(): Double = json.optDouble(keyName)

    override fun getBoolean(): Boolean = json.optBoolean(keyName)

    override fun toJson(): JSONObject = super.toJson()

    override fun asBoolean(fallback: Boolean): Boolean = super.asBoolean(fallback)

    override fun getType(): Response = super.getType()

    override fun asDouble(fallback: Double): Double = super.asDouble(fallback)

    override fun asPrimitive(): JsonElement = this

    companion object {

    }
}
