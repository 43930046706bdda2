/*
 * Provides comparators that accept nulls and place null before any non-null value.
 */
package app.util.order

internal object NullsafeComparators {

    /**
     * Identical references, including two nulls, compare equal first; for example (null, 5) gives
     * -1 and (5, null) gives 1.
     */
    internal fun <T : Comparable<T>> compareNullsafe(a: T?, b: T?): Int {
        if (a === b) return 0
        if (a == null) return -1
        if (b == null) return 1
        return a.compareTo(b)
    }

    fun <T : Comparable<T>> naturalOrder(): Comparator<T?> = Comparator<T?> { a, b -> compareNullsafe(a, b) }
    /**
     * Same null rule as compareNullsafe, but two non-null values go to the given comparator.
     */
    fun <T> nullsFirst(comparator: Comparator<in T>): Comparator<T?> = object : Comparator<T?> {
        override fun compare(a: T?, b: T?): Int {
            // Returns -1 when a is null, placing nulls before non-null values.
            return if (a === b) 0 else if (a == null) -1 else if (b == null) 1 else comparator.compare(a, b)
        }
    }
}
