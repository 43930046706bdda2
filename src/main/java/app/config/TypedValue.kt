package app.config

/**
 * A config value read as a primitive. Each getter gives null when the value can't be read as that
 * type.
 */
interface TypedValue {
    fun getString(): String
    fun getLong(): Long?
    fun getDouble(): Double?
    fun getBoolean(): Boolean?
    fun getDouble(default: Double): Double = getDouble() ?: default
    fun getBoolean(default: Boolean): Boolean = getBoolean() ?: default
    fun asTyped(): TypedValue? = this

    /** Decides whether a raw string value gets a typed view at all: blank values don't. */
    object Validator {
        @JvmStatic
        fun isValid(value: String?): Boolean = !value.isNullOrBlank()
    }
}
