/*
 * Runs a filtered browse search and pages results for the search screen. startFilteredSearch
 * cancels any earlier search job, emits Idle and then, on the IO dispatcher, fetches a shows body
 * and a movies body. Each body is parsed into a ResourceFlow, and the non-empty ones are wrapped
 * as "Shows" and "Movies" inside one category that is published through the state flow.
 * Separately, bindResourceFlow puts a RefreshFlowSource in front of a chosen flow. Its listener
 * pushes non-empty pages to results and errors to errors, while loadNext and reload drive that
 * same shared source field.
 */
package app.search2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.flow.RefreshFlowSource
import app.media.info.ApiUtil
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.MoreStyleResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException

class SearchFilteredResultViewModelImpl : ViewModel(), SearchFilteredResultViewModel {

    /**
     * Idle is emitted at the start of every search and Destroyed on teardown; the other three end
     * a search.
     */
    sealed class FilteredResultState {
        object Idle : FilteredResultState()
        object Destroyed : FilteredResultState()
        object Offline : FilteredResultState()
        data class ResourceLoaded(val response: Pair<SearchFilterItem, ResourceFlow>) : FilteredResultState()
        data class ResourceLoadFailed(val e: Throwable?) : FilteredResultState()
    }

    companion object {
        private val TAG = SearchFilteredResultViewModel::class.java.simpleName
    }

    /**
     * A StateFlow skips a value equal to its current one, so two Offline results in a row reach
     * collectors only once.
     */
    private val _uiState: MutableStateFlow<FilteredResultState> = MutableStateFlow(FilteredResultState.Idle)

    override fun getUiState(): StateFlow<FilteredResultState> = _uiState

    private var source: PagedDataSource<OnlineResource>? = null

    /**
     * Keeps the running search so that the next call can cancel it.
     */
    private var searchJob: Job? = null

    private val _results = MutableLiveData<Pair<List<OnlineResource>?, Boolean>?>()

    private val _errors = MutableLiveData<Throwable?>()

    private val sourceListener: PagedDataSource.SourceListener = object : PagedDataSource.SourceListener {
        override fun onSourceLoading(source: PagedDataSource<*>) {}

        // Only non-empty snapshots are published, so an empty page leaves the previous results
        // shown.
        override fun onSourceGot(source: PagedDataSource<*>?, moreDataAvailable: Boolean) {
            val data = source?.cloneData() as List<OnlineResource>?
            if (data?.isNotEmpty() == true) {
                _results.value =  Pair(data, moreDataAvailable)
            }
        }

        override fun onSourceChanged(source: PagedDataSource<*>) {}

        // postValue lets the source report errors from any thread.
        override fun onSourceError(source: PagedDataSource<*>, e: Throwable?) {
            _errors.postValue(e)
        }
    }

    /**
     * Reloads resource flows.
     */
    override fun reload() {
        source?.reload()
    }

    /**
     * @return Live data for errors.
     */
    override val errors: LiveData<Throwable?>
        get() = _errors

    /**
     * Starts the filtered search in background thread.
     */
    override fun startFilteredSearch(filterItem: SearchFilterItem) {
        // Cancelling first keeps a slow earlier search from overwriting the state of this one; the
        // ensureActive checks below enforce it before each final emit.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            _uiState.emit(FilteredResultState.Idle)
            getFilteredSuggestion(filterItem)
        }
    }

    override fun onDestroySearchFilteredResult() {
        viewModelScope.launch {
            _uiState.emit(FilteredResultState.Destroyed)
        }
        // The source is released and unlistened but the field keeps it, so a later reload or
        // loadNext still reaches it.
        source?.release()
        source?.unregisterSourceListener(sourceListener)
    }

    override fun loadNext() {
        val src = source
        // Skips while a page is in flight, so repeated scroll callbacks don't request the same
        // page twice.
        if (src != null && !src.isLoading) {
            src.loadNext()
        }
    }

    /**
     * Bind a new [ResourceFlow]. Set-up [PagedDataSource]
     * and its callback.
     */
    override fun bindResourceFlow(resourceFlow: ResourceFlow) {
        // The old source is released and unlistened first, so its late callbacks can't overwrite
        // results from the new one.
        source?.release()
        source?.unregisterSourceListener(sourceListener)
        source = RefreshFlowSource(resourceFlow).apply {
            registerSourceListener(sourceListener)
        }
    }

    /**
     * @return Results live data
     */
    override val results: LiveData<Pair<List<OnlineResource>?, Boolean>?>
        get() = _results

    /**
     * Copies secondFlow's id, type, nextToken, refreshUrl and items into a MoreStyleResourceFlow
     * under the given name and appends it only if it has items; a shows flow with zero items adds
     * nothing.
     */
    private fun addNamedFlow(
        name: String?,
        secondFlow: ResourceFlow?,
        resourceList: ArrayList<OnlineResource>
    ) {
        val flow = MoreStyleResourceFlow().apply {
            id = secondFlow?.id
            type = secondFlow?.type
            this.name = name
            nextToken = secondFlow?.nextToken
            refreshUrl = secondFlow?.refreshUrl
            val arrayList = ArrayList<OnlineResource>()
            secondFlow?.resourceList?.let { arrayList.addAll(it) }
            this.resourceList = arrayList
        }
        if (flow.resourceList.size == 0) return

        resourceList.add(flow);
    }

    @Throws(IOException::class)
    private fun fetchBody(url: String): String? {
        return try {
            ApiUtil.getString(url)
        } catch (e: Exception) {
            if (e is IOException) {
                throw e
            } else null
        }
    }

    private suspend fun getFilteredSuggestion(filterItem: SearchFilterItem) {
        try {
            var showsBody: String? = null
            var moviesBody: String? = null
            // Genre filters query shows and movies with separate ids, show_id and movie_id (a genre
            // without one of them has none of that kind); any other type uses the same id for both.
            if (filterItem.type == "genre") {
                showsBody =
                    filterItem.show_id?.let { fetchBody("https://androidapi.videoapp.example/v1/paging/browse_item/tvshow_show?genres=" + it) }
                moviesBody =
                    filterItem.movie_id?.let { fetchBody("https://androidapi.videoapp.example/v1/paging/browse_item/movie_film?genres=" + it) }
            } else {
                showsBody =
                    fetchBody("https://androidapi.videoapp.example/v1/paging/browse_item/tvshow_show?languages=" + filterItem.id)
                moviesBody =
                    fetchBody("https://androidapi.videoapp.example/v1/paging/browse_item/movie_film?languages=" + filterItem.id)
            }

            // A null body skips parsing; if the parsed root is not a ResourceFlow the cast throws
            // and the catch below reports ResourceLoadFailed.
            val showsFlow: ResourceFlow? =
                showsBody?.let { OnlineResource.from(JSONObject(it)) as ResourceFlow? }
            val moviesFlow: ResourceFlow? =
                moviesBody?.let { OnlineResource.from(JSONObject(it)) as ResourceFlow? }

            val category = ResourceFlow()
            val resourceList = ArrayList<com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource>()

            // TV Shows
            if (showsFlow != null) {
                addNamedFlow("Shows", showsFlow, resourceList)
            }

            // Movies
            if (moviesFlow != null) {
                addNamedFlow("Movies", moviesFlow, resourceList)
            }
            // Put all resources in the category
            category.resourceList = resourceList
            // Throws CancellationException if a newer search cancelled this one; the catch then
            // rethrows it, so nothing is emitted.
            currentCoroutineContext().ensureActive()
            // Example: shows returns 3 items and movies none, so the category holds only "Shows"
            // and ResourceLoaded is emitted; if both are empty, ResourceLoadFailed(null) is
            // emitted.
            if (category.resourceList != null && category.resourceList.size > 0) {
                _uiState.emit(FilteredResultState.ResourceLoaded(Pair(filterItem, category)))
            } else {
                _uiState.emit(FilteredResultState.ResourceLoadFailed(null)) // No data
            }
        } catch (e: Exception) {
            // CancellationException is an Exception, so it lands here; this rethrows it instead of
            // reporting a failure.
            currentCoroutineContext().ensureActive()
            e.printStackTrace()
            // Network failure maps to Offline; JSON or cast errors map to ResourceLoadFailed with
            // the cause.
            if (e is IOException) {
                _uiState.emit(FilteredResultState.Offline)
            } else {
                _uiState.emit(FilteredResultState.ResourceLoadFailed(e))
            }
        }
    }
}
