/*
 * A Leanback list row that holds a ResourceFlow and pages its contents in on coroutines. load
 * either fetches the next page through RefreshFlowSource, which needs a nextToken, or the previous
 * page through RemoteFlowSource, which needs a lastToken. Each fetch wraps the source's listener
 * in a suspendCancellableCoroutine, so its Job stays active until data or an error arrives. On
 * success the fetched list replaces resourceFlow.resourceList. buildResources then filters that
 * list, and updateItems diffs the result into the adapter by id. Starting a new fetch in the same
 * direction cancels the old one, and that cancellation releases its source.
 */
package app.home.rows

import android.text.TextUtils
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.lifecycle.LifecycleCoroutineScope
import app.flow.RefreshFlowSource
import app.flow.RemoteFlowSource
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tracking.Tracker

open class CardListRow(header: HeaderItem?, adapter: ObjectAdapter, resourceFlow: ResourceFlow?, val playbackParams: PlaybackParams) : ListRow(header, adapter) {
    val rowIndex = 0
    var resourceFlow: ResourceFlow? = null

    /**
     * Job of the latest forward fetch. It is kept so that a repeated call can cancel a fetch that
     * is still running.
     */
    private var nextLoad: Job? = null
    private var prevLoad: Job? = null

    init {
        this.resourceFlow = resourceFlow
    }

    private fun loadNext(scope: CoroutineScope) {
        // A null flow or an empty or null nextToken means there is no further page, so nothing is
        // launched.
        if (TextUtils.isEmpty(resourceFlow?.nextToken)) return
        // Cancelling runs the old fetch's invokeOnCancellation block, which releases its source
        // and removes its listener.
        if (nextLoad?.isActive == true) {
            nextLoad?.cancel(null)
        }
        nextLoad = scope.launch {
            // Suspends until a listener callback resumes it, so isActive on the Job reflects
            // whether the fetch is still running.
            suspendCancellableCoroutine<Unit> {
                val source = RefreshFlowSource(resourceFlow)

                val sourceListener = object : PagedDataSource.SourceListener {
                    override fun onSourceGot(dataSource: PagedDataSource<*>, reload: Boolean) {
                        // A result that arrives after cancellation is ignored, so it cannot
                        // overwrite the row.
                        if (!this@launch.isActive) return
                        // The whole fetched list replaces the flow's list through an unchecked
                        // cast to MutableList<OnlineResource>.
                        val resources = dataSource.cloneData()
                        if (resourceFlow != null) {
                            resourceFlow!!.resourceList = resources as MutableList<OnlineResource>
                        }
                        updateItems(buildResources())
                        it.resume(Unit)
                    }

                    // On error the coroutine completes normally, and the row and the flow's list
                    // stay as they were.
                    override fun onSourceError(dataSource: PagedDataSource<*>, throwable: Throwable) {
                        throwable.printStackTrace()
                        it.resume(Unit)
                    }

                    override fun onSourceLoading(dataSource: PagedDataSource<*>) {

                    }

                    override fun onSourceChanged(dataSource: PagedDataSource<*>) {

                    }

                }

                // The listener is registered and the cancellation handler installed before
                // loadNext starts the fetch.
                source.registerSourceListener(sourceListener)
                it.invokeOnCancellation {
                    source.release()
                    source.unregisterSourceListener(sourceListener)
                }
                source.loadNext()
            }
        }
    }


    /**
     * Works like loadNext, but with lastToken and RemoteFlowSource, and keeps its own Job so
     * forward and backward fetches can run together.
     */
    private fun loadPrevious(scope: LifecycleCoroutineScope) {
        if (TextUtils.isEmpty(resourceFlow?.lastToken)) return
        if (prevLoad?.isActive == true) {
            prevLoad?.cancel(null)
        }
        prevLoad = scope.launch {
            suspendCancellableCoroutine<Unit> {
                val source = RemoteFlowSource(resourceFlow)
                val sourceListener = object : PagedDataSource.SourceListener {
                    override fun onSourceGot(dataSource: PagedDataSource<*>, reload: Boolean) {
                        if (!this@launch.isActive) return
                        val resources = dataSource.cloneData()
                        if (resourceFlow != null) {
                            resourceFlow!!.resourceList = resources as MutableList<OnlineResource>
                        }
                        updateItems(buildResources())
                        it.resume(Unit)
                    }

                    override fun onSourceError(dataSource: PagedDataSource<*>, throwable: Throwable) {
                        throwable.printStackTrace()
                        it.resume(Unit)
                    }

                    override fun onSourceLoading(dataSource: PagedDataSource<*>) {

                    }

                    override fun onSourceChanged(dataSource: PagedDataSource<*>) {

                    }
                }
                source.registerSourceListener(sourceListener)

                source.loadNext()

                it.invokeOnCancellation {
                    source.release()
                    source.unregisterSourceListener(sourceListener)
                }
            }
        }
    }

    /**
     * Returns a new list holding the flow's items, or an empty list when the flow or its list is
     * null or empty. If any item is a SeasonResourceFlow, it reports an exception with the flow's
     * id and name and returns an empty list. For example, [A, season, B] gives []. updateItems
     * then leaves the adapter as it was.
     */
    protected open fun buildResources(): List<OnlineResource> {
        val rowList = ArrayList<OnlineResource>()
        val list = resourceFlow?.resourceList
        var useSeasonFlow = false
        if (list.isNullOrEmpty()) return rowList
        for (item in list) {
            if (item is SeasonResourceFlow) useSeasonFlow = true
        }
        if (useSeasonFlow) {
            Tracker.reportException(Exception("TypeError-id-${resourceFlow?.id}-name-${resourceFlow?.name}"))
            return rowList
        }
        rowList.addAll(list)
        return rowList
    }

    open fun load(scope: LifecycleCoroutineScope, previous: Boolean) {
        if (previous) loadPrevious(scope) else loadNext(scope)
    }

    /** A selected row loads its next page (when it has one). */
    fun onSelected(scope: LifecycleCoroutineScope, selected: Boolean) {
        if (selected) load(scope, false)
    }

    open fun updateItems(rows: List<OnlineResource>) {
        // An empty list never clears the row, so the adapter keeps its current items.
        if (rows.isNullOrEmpty()) return
        (adapter as? ArrayObjectAdapter)?.setItems(rows,
                object : DiffCallback<OnlineResource>() {
                    // Both checks compare only id, so an item whose id is unchanged is not rebound
                    // even if its other fields differ.
                    override fun areContentsTheSame(oldItem: OnlineResource, newItem: OnlineResource)= oldItem.id == newItem.id
                    override fun areItemsTheSame(oldItem: OnlineResource, newItem: OnlineResource)= oldItem.id == newItem.id
                })
    }
}
