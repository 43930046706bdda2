/*
 * Finds a boundary in a sorted list with a comparison lambda. On a match it returns the first
 * index of the matching run, or the index just before that run when exclusive is false. With no
 * match it returns the last element below the target.
 */
package ads.util

fun <T> binarySearchRange(
    list: List<T>,
    fromIndex: Int = 0,
    toIndex: Int = list.size,
    exclusive: Boolean = true,
    coerceNonNegative: Boolean = true,
    comparison: (T) -> Int
): Int {
    checkRangeBounds(list.size, fromIndex, toIndex)

    var result: Int = list.binarySearch(fromIndex, toIndex, comparison)

    if (result < 0) {
        // With no match, the result is the insertion point minus one. In [1,3,3,5], target 4 gives
        // 2, and target 0 gives -1, which is clamped to 0.
        result = result.inv() - 1
    }
    else {
        // Walks left from the found match. For target 3 in [1,3,3,5] it stops at 0, and exclusive
        // turns that into 1.
        while (--result >= fromIndex) {
            if (comparison(list[result]) != 0) {
                break
            }
        }
        if (exclusive) {
            result++
        }
    }

    if (coerceNonNegative) {
        result = result.coerceAtLeast(0)
    }

    return result
}


private fun checkRangeBounds(size: Int, fromIndex: Int, toIndex: Int) {
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex ($fromIndex) is greater than toIndex ($toIndex).")
    }
    if (fromIndex < 0) {
        throw IndexOutOfBoundsException("fromIndex ($fromIndex) is less than zero.")
    }
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
