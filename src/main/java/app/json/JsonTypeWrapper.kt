/*
 * Turns a value into a JSON element when it already is a JSON type, or from its string form when
 * it is a Response; otherwise null.
 */
package app.json

import json2.JsonValue
import json.JsonElement as JsonType
import app.config.Response

internal class JsonTypeWrapper private constructor(o: Any?) : JsonValue(o) {
    companion object {
        fun wrapIfJsonType(o: Any?): JsonType? {
            return when {
                o == null -> null
                JsonType.isJsonType(o) -> JsonTypeWrapper(o)
                o is Response -> JsonTypeWrapper(o.asString())
                else -> null
            }
        }
    }
}
