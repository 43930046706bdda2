package app.search2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.search.model.SearchDataSource
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem
import com.torvonex.videoplayer.tv.search.model.SuggestionItem
import java.util.LinkedList

/**
 * The search screen's view model, shared by SearchFragment and its filter child. One
 * [SearchDataSource] serves top searches (empty query), search sections and their next pages;
 * suggestions come from this session's recent searches that start with the typed text.
 */
class SearchFilterViewModel : ViewModel(), SearchViewModel {

    private val _suggestions = MutableLiveData<MutableList<SuggestionItem>?>()
    private val _queryText = MutableLiveData<String?>()
    private val _pagedResults = MutableLiveData<Pair<List<OnlineResource>, Boolean>?>()
    private val _searchResults = MutableLiveData<Pair<List<OnlineResource>, Boolean>?>()
    private val _filteredResults = MutableLiveData<Pair<List<OnlineResource>, Boolean>?>()
    private val _genreFilters = MutableLiveData<MutableList<SearchFilterItem>?>()
    private val _languageFilters = MutableLiveData<MutableList<SearchFilterItem>?>()
    private val _loading = MutableLiveData<Boolean?>()
    private val _errors = MutableLiveData<Throwable?>()

    /** Recent searches, newest first. */
    private val history = LinkedList<String>()
    private var query = ""
    private val dataSource = SearchDataSource("", "keyboard")

    private val sourceListener = object : PagedDataSource.SourceListener {
        override fun onSourceLoading(source: PagedDataSource<*>?) {
            _loading.postValue(true)
        }

        override fun onSourceGot(source: PagedDataSource<*>?, reload: Boolean) {
            _loading.postValue(false)
            @Suppress("UNCHECKED_CAST")
            val data: List<OnlineResource> = ArrayList(dataSource.cloneData() as List<OnlineResource>)
            val more = dataSource.hasMoreData()
            when {
                dataSource.isTopSearchData -> _pagedResults.postValue(Pair(data, data.isEmpty()))
                dataSource.isRecommendData -> _filteredResults.postValue(Pair(data, more))
                else -> {
                    _searchResults.postValue(Pair(data, more))
                    _pagedResults.postValue(Pair(data, data.isEmpty()))
                }
            }
        }

        override fun onSourceError(source: PagedDataSource<*>?, error: Throwable?) {
            _loading.postValue(false)
            _errors.postValue(error)
        }

        override fun onSourceChanged(source: PagedDataSource<*>?) {}
    }

    override fun init() {
        dataSource.registerSourceListener(sourceListener)
        _genreFilters.value = ArrayList()
        _languageFilters.value = ArrayList()
        onSearch("")
    }

    override fun onQueryTextChanged(query: String) {
        this.query = query
        _queryText.value = query
        if (query.isEmpty()) {
            _suggestions.value = null
            return
        }
        val matches = history.filter { it.startsWith(query, ignoreCase = true) && !it.equals(query, true) }
            .map { SuggestionItem().apply { text = it } }
        _suggestions.value = if (matches.isEmpty()) null else matches.toMutableList()
    }

    override fun onSearch(recentItem: String?) {
        val keyword = recentItem?.trim().orEmpty()
        if (keyword.isNotEmpty()) {
            history.remove(keyword)
            history.addFirst(keyword)
            while (history.size > MAX_HISTORY) history.removeLast()
        }
        dataSource.startNewSearch(keyword, "keyboard")
    }

    override val suggestions: LiveData<MutableList<SuggestionItem>?>
        get() = _suggestions

    override val queryText: LiveData<String?>
        get() = _queryText

    override val pagedResults: LiveData<Pair<List<OnlineResource>, Boolean>?>
        get() = _pagedResults

    override val searchResults: LiveData<Pair<List<OnlineResource>, Boolean>?>
        get() = _searchResults

    override val filteredResults: LiveData<Pair<List<OnlineResource>, Boolean>?>
        get() = _filteredResults

    override val genreFilters: LiveData<MutableList<SearchFilterItem>?>
        get() = _genreFilters

    override val languageFilters: LiveData<MutableList<SearchFilterItem>?>
        get() = _languageFilters

    /** Loads the next page of the current search, when the server offered one. */
    override fun applyFilter(filterSourceType: String?, filterItemId: String?) {
        if (!dataSource.isLoading && dataSource.hasMoreData()) {
            dataSource.loadNext()
        }
    }

    override fun refresh() {
        dataSource.reload()
    }

    override fun destroy() {
        dataSource.unregisterSourceListener(sourceListener)
        dataSource.release()
    }

    override val loading: LiveData<Boolean?>
        get() = _loading

    override val errors: LiveData<Throwable?>
        get() = _errors

    override fun clearHistory() {
        history.clear()
        query = ""
        _queryText.value = ""
        _suggestions.value = null
    }

    override fun onCleared() {
        destroy()
    }

    companion object {
        private const val MAX_HISTORY = 10
    }
}
