/*
 * Shows a row of locally tracked cards, such as continue-watching items, by loading one page of
 * the row's flow and diffing it into the adapter. `load` wraps a `RefreshFlowSource` in a cold
 * `callbackFlow` and collects it on the main thread. That flow emits at most one list, either the
 * loaded page merged by `ContinueWatchManager` or an empty list, and then closes. `updateItems`
 * applies a non-empty list to an `ArrayObjectAdapter`, matching cards by id and treating a changed
 * `watchAt` as changed content.
 */
package app.home.rows

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.lifecycle.LifecycleCoroutineScope
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import app.tv.bean.HomeCard
import app.flow.RefreshFlowSource
import app.tracking.PlaybackParams
import app.home.ContinueWatchManager

class LocalCardListRow(
    header: HeaderItem,
    rowAdapter: ObjectAdapter,
    val flowWrapper: FlowWrapper,
    playbackParams: PlaybackParams
) : CardListRow(header, rowAdapter, flowWrapper, playbackParams) {

    override fun load(scope: LifecycleCoroutineScope, previous: Boolean) {
        // Nothing here runs until the `collect` below starts; each call to `load` builds a fresh
        // flow and source.
        val historyCallbackFlow = callbackFlow {
            val flow = flowWrapper.flow
            val listener = object : PagedDataSource.SourceListener {
                // Set before the listener is registered, so `onSourceGot` can read the loaded page
                // from this field.
                var source: RefreshFlowSource? = null
                override fun onSourceChanged(dataSource: PagedDataSource<*>) {
                }

                override fun onSourceLoading(dataSource: PagedDataSource<*>) {
                    //no-op
                }

                // The cloned page is stored on the flow before combining, so `combineWithFlow`
                // works on the freshly loaded list; closing after the single send ends collection.
                override fun onSourceGot(dataSource: PagedDataSource<*>, reload: Boolean) {
                    if (flow != null) {
                        flow.resourceList = source?.cloneData()
                    }
                    if (flow != null) {
                        trySend(ContinueWatchManager.combineWithFlow(flow))
                    } else {
                        trySend(emptyList<OnlineResource>())
                    }
                    close()
                }

                // An error closes without emitting, so the row keeps whatever cards it already
                // shows.
                override fun onSourceError(dataSource: PagedDataSource<*>, e: Throwable) {
                    close()
                }
            }
            if (flow != null) {
                // A null or blank `nextToken` means there is no page to fetch; the empty list sent
                // instead is ignored by the collector.
                if (!flow.nextToken.isNullOrBlank()) {
                    val source = RefreshFlowSource(flow)
                    listener.source = source
                    source.registerSourceListener(listener)
                    source.loadNext()
                } else {
                    trySend(emptyList<OnlineResource>())
                    close()
                }
            } else {
                trySend(emptyList<OnlineResource>())
                close()
            }
            // Suspends until one of the `close()` calls, and also runs when the collecting
            // coroutine is cancelled, so the listener is removed from the source either way.
            awaitClose { listener.source?.unregisterSourceListener(listener) }
        }
        scope.launch(Dispatchers.Main) {
            historyCallbackFlow.collect {
                // Empty results skip the update, leaving the existing cards in place instead of
                // clearing the row.
                if (it.isNotEmpty()) updateItems(it)
            }
        }
    }

    override fun updateItems(rows: List<OnlineResource>) {
        val rowAdapter = adapter
        // Adapters of any other type are left unchanged.
        if (rowAdapter is ArrayObjectAdapter) {
            rowAdapter.setItems(rows, object : DiffCallback<OnlineResource>() {
                override fun areContentsTheSame(oldItem: OnlineResource, newItem: OnlineResource): Boolean {
                    // A card whose progress moved keeps its identity but rebinds; for items that
                    // are not `HomeCard` both sides are null, so only the id decides.
                    return oldItem.id == newItem.id && (oldItem as? HomeCard)?.watchAt == (newItem as? HomeCard)?.watchAt
                }

                override fun areItemsTheSame(oldItem: OnlineResource, newItem: OnlineResource): Boolean {
                    return oldItem.id == newItem.id
                }
            })
        }
    }
}
