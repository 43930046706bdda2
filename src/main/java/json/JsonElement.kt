package json

import app.config.Response
import app.config.TypedValue
import org.json.JSONArray
import org.json.JSONObject

/** A JSON primitive (or object) value with typed reads and fallbacks. */
interface JsonElement : TypedValue {

    /** The value as a JSON object; an empty object when it is not one. */
    fun toJson(): JSONObject = runCatching { JSONObject(getString()) }.getOrDefault(JSONObject())

    fun asBoolean(fallback: Boolean): Boolean =
        if (getString().isEmpty()) fallback else getBoolean() ?: fallback

    fun asDouble(fallback: Double): Double =
        if (getString().isEmpty()) fallback else getDouble()?.takeUnless { it.isNaN() } ?: fallback

    /** This value seen as a config Response. */
    fun getType(): Response {
        val element = this
        return object : Response {
            override fun asString(): String = element.getString()
            override fun toJson(): JSONObject? = element.toJson()
            override fun asJsonType(): JsonElement = element
        }
    }

    fun asPrimitive(): JsonElement

    companion object {
        /** Whether the object is one of the types a JSON value can hold. */
        @JvmStatic
        fun isJsonType(o: Any?): Boolean =
            o is JSONObject || o is JSONArray || o is String || o is Number || o is Boolean
    }
}
