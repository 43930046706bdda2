/*
 * Wraps a non-null Firebase Remote Config value as a Response, offering its raw string, a parsed
 * JSON object and a validated typed view.
 */
package app.remoteconfig2

import app.config.Response
import app.config.TypedValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import org.json.JSONObject

internal class RemoteConfigValue private constructor(private val value: FirebaseRemoteConfigValue) : Response {

    companion object {
        fun create(value: FirebaseRemoteConfigValue?): Response? {
            return if (value == null) null else RemoteConfigValue(value)
        }
    }

    override fun getString(): String {
        return value.asString()
    }

    override fun getJson(): JSONObject? {
        // Text that is not a JSON object yields null.
        return runCatching {
            JSONObject(value.asString())
        }.getOrNull()
    }

    override fun asTyped(): TypedValue? {
        // May be null, since the typed view rejects values that fail validation.
        return RemoteConfigTypedValue.create(value)
    }

    override fun toString(): String {
        return getString()
    }
}
