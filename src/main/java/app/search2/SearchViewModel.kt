package app.search2

import androidx.lifecycle.LiveData
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem
import com.torvonex.videoplayer.tv.search.model.SuggestionItem

/**
 * Several of these LiveData values are pairs whose second element means different things: more
 * results are available for searchResults, and the result is empty for pagedResults.
 */
interface SearchViewModel {

    /**
     * Initializes and loads history, trending
     * and suggestions.
     */
    fun init()

    /**
     * Called on query text changed from keyboard.
     */
    fun onQueryTextChanged(query: String)

    /**
     * Record in history and perform search.
     */
    fun onSearch(recentItem: String?)

    /**
     * Gets live data for suggestions. Emits a list of
     * [SuggestionItem] and null to hide the frame.
     */
    val suggestions: LiveData<MutableList<SuggestionItem>?>

    /**
     * Gets live data for query text. It is
     * for hiding keyboard on D-pad right.
     */
    val queryText: LiveData<String?>

    /**
     * Gets paged results live data. Decreasing order
     * of priority: search results, suggestions, trending,
     * history. Second is pair element is isEmptyResult: boolean
     */
    val pagedResults: LiveData<Pair<List<OnlineResource>, Boolean>?>

    /**
     * Gets search results live data. Loads mutually exclusively
     * to history and suggestions. Second pair element
     * indicates if there are more results.
     */
    val searchResults: LiveData<Pair<List<OnlineResource>, Boolean>?>

    /**
     * Gets filtered result live data.
     */
    val filteredResults: LiveData<Pair<List<OnlineResource>, Boolean>?>

    /**
     * Gets genre filter live data.
     */
    val genreFilters: LiveData<MutableList<SearchFilterItem>?>

    /**
     * Gets Language filter live data.
     */
    val languageFilters: LiveData<MutableList<SearchFilterItem>?>

    /**
     * Applies filter according to filter type and
     * force reloads the search suggestions flow.
     */
    fun applyFilter(filterSourceType: String?, filterItemId: String?)

    /**
     * Reloads resource flows.
     */
    fun refresh()

    /**
     * Called on dismiss search view.
     */
    fun destroy()

    /**
     * @returns Live data success come from last search request.
     */
    val loading: LiveData<Boolean?>?

    /**
     * Live data for errors.
     */
    val errors: LiveData<Throwable?>

    /**
     * Sets query text to empty string.
     */
    fun clearHistory()
}
