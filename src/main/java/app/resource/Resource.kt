/*
 * Sealed load states; every state carries a value, and Error adds a nullable throwable.
 */
package app.resource

sealed class Resource<T> {
    data class Success<T>(val value: T): Resource<T>()

    data class Error<T>(val value: T, val error: Throwable?): Resource<T>()

    data class Loading<T>(val value: T): Resource<T>()
}
