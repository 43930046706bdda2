/*
 * Copies a collection into an array even when the iterator yields more or fewer elements than size
 * reported.
 */
package collections

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

public fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) return EMPTY_ARRAY
    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // Grows by about half, (i*3+1) ushr 1, so i=4 gives 6; if that overflows and is not
            // above i, it caps at Int.MAX_VALUE - 2 or throws OutOfMemoryError.
            val newSize = i * 3 + 1 ushr 1
            val newSizeMinusOne = if (newSize > i) newSize else {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSizeMinusOne)
        } else {
            // Fewer elements than size: trim to the count read.
            if (!iterator.hasNext()) return result.copyOf(i)
        }
    }
}

/**
 * Fills the given array when it is large enough, otherwise a new one of its component type. Any
 * spare slot after the last element in the given array is set to null, and for an empty collection
 * its first slot is set to null.
 */
@Suppress("UNCHECKED_CAST")
public fun <T> Collection<T>.toTypedArray(array: Array<T>): Array<T> {
    val size = size
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null as T
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null as T
        return array
    }
    var result = if (size <= array.size) array else java.lang.reflect.Array.
    newInstance(array.javaClass.componentType, size) as Array<T>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            val newSize = i * 3 + 1 ushr 1
            val newSizeMinusOne = if (newSize > i) newSize else {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSizeMinusOne) as Array<T>
        } else {
            if (!iterator.hasNext()) {
                if (result === array) {
                    array[i] = null as T
                    return array
                }
                return result.copyOf(i) as Array<T>
            }
        }
    }
}
