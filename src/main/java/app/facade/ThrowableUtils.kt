package app.facade

/**
 * Static helpers for throwables.
 */
object ThrowableUtils {
    /** Records [suppressed] on [primary], as try-with-resources does for a failed close. */
    @JvmStatic
    fun addSuppressed(primary: Throwable, suppressed: Throwable) {
        primary.addSuppressed(suppressed)
    }
}
