/*
 * Offers one static entry point, callable from Java, for reporting caught exceptions.
 */
package app.ads5

object ExceptionLogger {
    @JvmStatic
    fun logException(e: Exception) {
    }
}
