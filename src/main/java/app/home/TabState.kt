/*
 * Tab loading states: loading, loaded with its TabSource, failed with an optional cause, or idle.
 */
package app.home

import app.flow.TabSource

sealed class TabState {
    object TabLoading : TabState()
    data class TabLoaded(val response: TabSource) : TabState()
    data class TabLoadFailed(val e: Throwable?) : TabState()
    object TabIdle : TabState()
}
