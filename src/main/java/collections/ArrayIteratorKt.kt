/*
 * Gives callers an array iterator without exposing the internal class.
 */
package collections

fun <T> arrayIterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
