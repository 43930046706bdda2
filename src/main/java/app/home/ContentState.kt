/*
 * Load state of some content: loading, loaded with a response of type T, or a failure or network
 * error, each with an optional cause.
 */
package app.home

sealed class ContentState<out T> {
    object ContentLoading : ContentState<Nothing>()
    data class ContentLoaded<T>(val response: T) : ContentState<T>()
    data class LoadFailed(val e: Throwable? = null) : ContentState<Nothing>()
    data class NetworkConnectionError(val e: Throwable? = null) : ContentState<Nothing>()
}
