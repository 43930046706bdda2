/*
 * Wraps a single Firebase Remote Config value as a TypedValue, accepted only when its string
 * passes TypedValue.Validator.
 */
package app.remoteconfig2

import app.config.TypedValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

internal class RemoteConfigTypedValue private constructor(private val value: FirebaseRemoteConfigValue) : TypedValue {

    companion object {
        fun create(value: FirebaseRemoteConfigValue?): TypedValue? {
            if (value == null) return null
            if (!TypedValue.Validator.isValid(value.asString())) return null;
            return RemoteConfigTypedValue(value)
        }
    }

    override fun getString(): String {
        return runCatching { value.asString() }.getOrNull() ?: ""
    }

    /**
     * Each typed getter returns null when the Firebase conversion throws, e.g. asLong on text that
     * is not a number; getString falls back to an empty string.
     */
    override fun getLong(): Long? {
        return runCatching { value.asLong() }.getOrNull()
    }

    override fun getDouble(): Double? {
        return runCatching { value.asDouble() }.getOrNull()
    }

    override fun getBoolean(): Boolean? {
        return runCatching { value.asBoolean() }.getOrNull()
    }

    override fun asTyped(): TypedValue {
        return this
    }
}
