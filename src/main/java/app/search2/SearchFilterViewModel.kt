package app.search2

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media.info.ApiUtil
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.search.model.SearchDataSource
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem
import com.torvonex.videoplayer.tv.search.model.SearchFilterSource
import com.torvonex.videoplayer.tv.search.model.SuggestionItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The search screen's view model: top searches for an empty query, sectioned results for a
 * keyword (recommendations when the server answers with them), and the next page of the last
 * search through applyFilter. queryText carries the nextUrl of the first section with further
 * pages, which the screen hands back to applyFilter to load more.
 */
class SearchFilterViewModel : ViewModel(), SearchViewModel {
    private val suggestionData = MutableLiveData<MutableList<SuggestionItem>?>()
    private var suggestJob: Job? = null
    private val queryData = MutableLiveData<String?>()
    private val pagedData = MutableLiveData<Pair<List<OnlineResource>, Boolean>?>()
    private val searchData = MutableLiveData<Pair<List<OnlineResource>, Boolean>?>()
    private val filteredData = MutableLiveData<Pair<List<OnlineResource>, Boolean>?>()
    private val genreData = MutableLiveData<MutableList<SearchFilterItem>?>()
    private val languageData = MutableLiveData<MutableList<SearchFilterItem>?>()
    private val loadingData = MutableLiveData<Boolean?>()
    private val errorData = MutableLiveData<Throwable?>()

    private var source: String? = null
    private val topSource = SearchDataSource(null, null)
    private val searchSource = SearchDataSource(null, null)

    override val suggestions: LiveData<MutableList<SuggestionItem>?> get() = suggestionData
    override val queryText: LiveData<String?> get() = queryData
    override val pagedResults: LiveData<Pair<List<OnlineResource>, Boolean>?> get() = pagedData
    override val searchResults: LiveData<Pair<List<OnlineResource>, Boolean>?> get() = searchData
    override val filteredResults: LiveData<Pair<List<OnlineResource>, Boolean>?> get() = filteredData
    override val genreFilters: LiveData<MutableList<SearchFilterItem>?> get() = genreData
    override val languageFilters: LiveData<MutableList<SearchFilterItem>?> get() = languageData
    override val loading: LiveData<Boolean?> get() = loadingData
    override val errors: LiveData<Throwable?> get() = errorData

    private val topListener = object : Listener() {
        override fun onSourceGot(source: PagedDataSource<*>, reload: Boolean) {
            // The top searches come as one flow (SearchDataSource wraps them); its cards are the row.
            val list = (topSource.cloneData().firstOrNull() as? ResourceFlow)?.resourceList.orEmpty()
            pagedData.value = Pair(list, list.isEmpty())
        }
    }

    /** The cards of the last search and of the pages loaded after it. */
    private val cards = ArrayList<OnlineResource>()

    /** The sections' further pages (nextUrl) not loaded yet, the section loading more first. */
    private val nextUrls = ArrayList<String>()

    private val searchListener = object : Listener() {
        override fun onSourceGot(source: PagedDataSource<*>, reload: Boolean) {
            // A search answers in sections (flows), a further page in one flow; the grids show
            // their cards, a further page's after those already shown.
            val flows = searchSource.cloneData().filterIsInstance<ResourceFlow>()
            if (!searchSource.isLoadMore) {
                cards.clear()
                nextUrls.clear()
            }
            cards.addAll(flows.flatMap { it.resourceList.orEmpty() })
            nextUrls.addAll(0, flows.mapNotNull { it.nextToken?.takeIf(String::isNotEmpty) })
            queryData.value = nextUrls.firstOrNull()
            // Recommendations come in place of results: the search found nothing.
            if (!searchSource.isLoadMore) loadingData.value = cards.isEmpty() || searchSource.isRecommendData
            if (searchSource.isRecommendData) {
                filteredData.value = Pair(cards.toList(), searchSource.isLoadMore)
            } else {
                searchData.value = Pair(cards.toList(), searchSource.hasMoreData())
            }
        }
    }

    private abstract inner class Listener : PagedDataSource.SourceListener {
        override fun onSourceError(source: PagedDataSource<*>, error: Throwable) {
            errorData.value = error
        }

        override fun onSourceLoading(source: PagedDataSource<*>) {}

        override fun onSourceChanged(source: PagedDataSource<*>) {}
    }

    override fun init() {
        topSource.registerSourceListener(topListener)
        searchSource.registerSourceListener(searchListener)
        topSource.startNewSearch(null, source)
        // The genre and language tiles ({type, genres[], languages[]}, SearchFilterSource). Where
        // the list comes from is not in the tree: the backend stand-in serves it at FILTERS_URL.
        viewModelScope.launch {
            val filters = withContext(Dispatchers.IO) {
                runCatching { SearchFilterSource.parseFromJson(ApiUtil.getString(FILTERS_URL)) }.getOrNull()
            }
            genreData.value = filters?.genreItem
            languageData.value = filters?.languageItem
        }
    }

    override fun onQueryTextChanged(query: String) {
        // Suggestions for the typed text ({suggestions: [text]}); where they come from is not in
        // the tree: the backend stand-in serves them at SUGGEST_URL. None (null) hides the frame.
        suggestJob?.cancel()
        if (query.isBlank()) {
            suggestionData.value = null
            return
        }
        suggestJob = viewModelScope.launch {
            val texts = withContext(Dispatchers.IO) {
                runCatching { JSONObject(ApiUtil.getString(SUGGEST_URL + "?keyword=" + Uri.encode(query.trim()))).getJSONArray("suggestions") }.getOrNull()
            }
            suggestionData.value = texts?.let { a -> MutableList(a.length()) { i -> SuggestionItem().apply { text = a.getString(i) } } }
        }
    }

    override fun onSearch(recentItem: String?) {
        if (recentItem.isNullOrEmpty()) {
            topSource.startNewSearch(null, source)
        } else {
            searchSource.startNewSearch(recentItem, source)
        }
    }

    override fun applyFilter(filterSourceType: String?, filterItemId: String?) {
        nextUrls.remove(filterItemId)
        searchSource.startNewSearch(filterSourceType, source, filterItemId)
    }

    override fun refresh() {
        queryData.value = null
    }

    override fun destroy() {
        topSource.release()
        searchSource.release()
    }

    override fun clearHistory() {
        queryData.value = ""
    }

    override fun onCleared() {
        destroy()
    }

    companion object {
        const val FILTERS_URL = "https://androidapi.videoapp.example/v1/search/filters"
        const val SUGGEST_URL = "https://androidapi.videoapp.example/v1/search/suggest"
    }
}
