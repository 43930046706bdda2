/*
 * Shared contract: parse takes an optional error listener and may throw ParseException.
 */
package app.vast

interface Parser<T> {
    @Throws(ParseException::class)
    fun parse(errorListener: ErrorListener? = null): T
}
