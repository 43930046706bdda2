package ads4

/**
 * Computes a value on first access and caches it afterwards.
 */
internal class LazyValue<T>(initializer: (() -> T)?) : Lazy<T> {
    /**
     * Dropped after the first computation so whatever it captures can be released.
     */
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var cachedValue: Any? = Uninitialized

    override val value: T
        get() {
            val current = this.cachedValue

            if (current !== Uninitialized) {
                return current as T
            }

            // If the initializer throws, nothing is cached and the next read runs it again.
            return this.initializer!!().also {
                this.cachedValue = it
                this.initializer = null
            }
        }

    override fun isInitialized(): Boolean = this.cachedValue !== Uninitialized

    /** Marker for a value that has not been computed yet. */
    object Uninitialized
}
