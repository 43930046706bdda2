package app.defaults

/** Default values for a config source that has none of its own. */
object MapDefaults {
    fun empty(): Map<String, Any?> = emptyMap()
}
