package app.search2

import androidx.lifecycle.LiveData
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem
import kotlinx.coroutines.flow.StateFlow

/**
 * Whole-category loads arrive through getUiState, while pages from a bound source arrive through
 * results and errors.
 */
interface SearchFilteredResultViewModel {

    /**
     * Each search first emits Idle, then exactly one outcome state. Being a StateFlow, it hands a
     * new collector the latest state right away.
     */
    fun getUiState(): StateFlow<SearchFilteredResultViewModelImpl.FilteredResultState>

    /**
     * Reloads resource flows.
     */
    fun reload()

    /**
     * Live data for errors.
     */
    val errors: LiveData<Throwable?>

    /**
     * Starts filtered search
     */
    fun startFilteredSearch(filterItem: SearchFilterItem)

    /**
     * Called on destroy.
     */
    fun onDestroySearchFilteredResult()

    /**
     * Loads next flow.
     */
    fun loadNext()

    /**
     * Bind a new [ResourceFlow]. Set-up [PagedDataSource]
     * and its callback.
     */
    fun bindResourceFlow(resourceFlow: ResourceFlow)

    /**
     * Live data for search results.
     * Second pair element indicates if there are more results.
     */
    val results: LiveData<Pair<List<OnlineResource>?, Boolean>?>
}
