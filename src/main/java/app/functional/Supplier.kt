/*
 * Zero-argument producer interface whose single method get2 returns a value.
 */
package app.functional

interface Supplier<out R> : Function<R> {
    fun get2() : R
}
