/*
 * Shows one search filter screen as a 4-column grid. The exact names "Genre" and "Language" list
 * filter items, and any other name lists content cards. Data comes from a view model taken from
 * the parent fragment. Its LiveData observers refill filterItems or resources in place and notify
 * the matching adapter, which may not exist yet because observers are registered in onCreate
 * before onCreateView builds the adapters. Picking a filter item adds a
 * SearchFilteredResultFragment under the tag "SearchFilterResultFrag". Card clicks, plays and
 * focus loss are forwarded to that child only while it is added, and dismissResultFragment removes
 * it. Non-live resources open through a ResourceOpener delegate, which gets its activity in
 * onCreateView.
 */
package app.search

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment2
import app.db.ContinueWatchDbUtils
import app.flow.ResourceActionListener
import app.flow.ResourceFlowUtil
import app.home.ResourceOpener
import app.home.ResourceOpenerApi
import app.glide.ScreenScaler
import app.tracking.FromFactory
import app.tracking.PlaybackParams
import app.resource2.MessageEvent
import app.analytics2.AnalyticsEvents
import app.search2.SearchFilterViewModel
import app.search2.SearchViewModel
import app.tv.adapters.GenreAdapter
import app.tv.adapters.ShowCardAdapter
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.HomeActivity
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.layout.TVRecyclerViewV2
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem
import org.greenrobot.eventbus.EventBus
import androidx.recyclerview.widget.GridLayoutManager
import ui.decoration.UniformSpacingDecoration

class SearchFilterFragment :
    BaseFragment2(),
    GenreAdapter.OnFilterSelectedListener,
    ShowCardAdapter.CardActionListener,
    ShowCardAdapter.OnCardFocusListener,
    ResourceActionListener<OnlineResource>, ResourceOpenerApi {

    /**
     * Builds fragments whose filter name is stored under "name" in the arguments. onCreate reads
     * it back to choose the title and which grid to show.
     */
    class Factory internal constructor() {
        fun newInstance(name: String): SearchFilterFragment {
            val fragment = SearchFilterFragment()
            val args = Bundle()
            args.putSerializable("name", name)
            fragment.setArguments(args)
            return fragment
        }
    }
    companion object {
        /**
         * Single shared Factory for creating instances.
         */
        val FACTORY = Factory()

        /**
         * Runs from the click listener set in bindItem. Both branches append
         * FromFactory.createCard(resource, index) to self's playback params. The trending-click
         * analytics event is sent after either branch with the resource name and index.
         */
        private fun SearchFilterFragment.onResourceClicked(
            resource: OnlineResource,
            self: SearchFilterFragment,
            index: Int,
            view: View
        ) {
            // Live programs and channels start the live player at the stored watch position, which
            // is 0 when there is no history or playHistory is still null. Every other type hands
            // MessageEvent(1) to EventBus.getDefault() before opening.
            val type = resource.type.typeName()
            // Type names are compared as exact strings, so any other type takes the openResource
            // path.
            if ("live_program" == type || "live_channel" == type) {
                var watchPosition: Long = 0
                val playHistory = playHistory
                if (playHistory != null && playHistory.isHaveWatchData(resource.id)) {
                    watchPosition = playHistory.getWatchAt(
                        resource.id
                    )
                }
                ExoLivePlayerActivity.start(
                    requireActivity(),
                    resource,
                    self.getPlaybackParams().append(
                        FromFactory.createCard(
                            resource,
                            index
                        )
                    ),
                    watchPosition,
                    false,
                    "card"
                )
            } else {
                EventBus.getDefault().post(MessageEvent(1))
                // Goes through the ResourceOpener delegate, which receives its activity from
                // attachActivity in onCreateView.
                openResource(
                    resource,
                    index,
                    self.getPlaybackParams().append(
                        FromFactory.createCard(
                            resource,
                            index
                        )
                    )
                )
            }
            AnalyticsEvents.sendTrendingSearchClicked(resource.name, index)
        }

        /**
         * The back button is visible only on Genre and Language screens. The cast fails with an
         * exception when the parent fragment is absent or is not a SearchFragment.
         */
        private fun SearchFilterFragment.onBackClicked(self: SearchFilterFragment, view: View) {
            (self.getParentFragment() as SearchFragment).handleBack()
        }

        /**
         * A null pair, a null list or an empty list is ignored, so the cards already shown stay.
         * For example, 8 cards followed by an empty result still show 8. The Boolean half of the
         * pair is not read here.
         */
        private fun SearchFilterFragment.onResourcesChanged(
            self: SearchFilterFragment,
            result: Pair<List<OnlineResource>, Boolean>?
        ) {
            if (result?.first == null) return
            val list = result.first
            if (list == null || list.isEmpty()) {
                return
            }
            // Contents are replaced in place because resources is a val handed to ShowCardAdapter
            // in onCreateView. Before then resourceAdapter is null, so early results only fill the
            // list.
            self.resources.clear()
            self.resources.addAll(result.first)
            self.resourceAdapter?.notifyDataSetChanged()
        }

        /**
         * Applies only when filterName is exactly "Genre", so a Language screen ignores genre
         * updates. A null or empty list keeps the items already shown.
         */
        private fun SearchFilterFragment.onGenreChanged(self: SearchFilterFragment, genre: List<SearchFilterItem>?) {
            if (self.filterName == "Genre") {
                if (genre == null || genre.isEmpty()) {
                    return
                }
                self.filterItems.clear()
                self.filterItems.addAll(genre)
                self.genreAdapter?.notifyDataSetChanged()
            }
        }

        /**
         * Mirrors onGenreChanged for "Language". Both handlers refill the same filterItems list
         * and notify the same genreAdapter.
         */
        private fun SearchFilterFragment.onLanguageChanged(self: SearchFilterFragment, language: List<SearchFilterItem>?) {
            if (self.filterName == "Language") {
                if (language == null || language.isEmpty()) {
                    return
                }
                self.filterItems.clear()
                self.filterItems.addAll(language)
                self.genreAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * openResource and attachActivity forward to this delegate.
     */
    private val delegate = ResourceOpener()

    /**
     * Read from the arguments in onCreate, and null when none were set. It sets the title, picks
     * the grid mode and is passed to each result fragment.
     */
    private var filterName: String? = null
    /**
     * Filter grid contents, refilled by the genre or language observer depending on filterName.
     */
    private val filterItems: MutableList<SearchFilterItem> = ArrayList()
    private val resources: MutableList<OnlineResource> = ArrayList()
    private var resourceAdapter: ShowCardAdapter? = null
    /**
     * Holds the most recently begun child transaction. Each show or dismiss begins a new one.
     */
    private var transaction: FragmentTransaction? = null
    private var genreAdapter: GenreAdapter? = null
    private var titleView: TextView? = null
    private var recyclerView: TVRecyclerViewV2? = null
    /**
     * Stays null when there is no parent fragment, and every observer call is then skipped.
     */
    private var filterViewModel: SearchViewModel? = null
    private var backButton: TextView? = null
    private var resultContainer: FrameLayout? = null
    private var hideLayout: RelativeLayout? = null

    /**
     * Called per card. The shown analytics event fires each time this is called. The new click
     * listener replaces any earlier one on a reused itemView and captures this call's index.
     */
    override fun bindItem(holder: ShowCardAdapter.CardViewHolder, resource: OnlineResource, index: Int, selected: Boolean) {
        AnalyticsEvents.sendTrendingSearchShown(resource.name, index)
        holder.itemView.setOnClickListener { view: View ->
            onResourceClicked(
                resource,
                this,
                index,
                view
            )
        }
    }

    /**
     * App-wide continue-watch store set in onCreate. Only onResourceClicked reads it, to find a
     * live resource's start position.
     */
    private var playHistory: ContinueWatchDbUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = getArguments()
        // Becomes null when there are no arguments or no "name" entry.
        filterName = args?.getSerializable("name") as String?
        playHistory = ContinueWatchDbUtils.getInstance(TVApp.instance)

        // View model shared with the parent fragment
        val activity = this.getParentFragment()
        // With no getParentFragment() result there is no view model, no observers are registered, and both grids
        // stay empty.
        filterViewModel = if (activity != null) ViewModelProvider(activity).get(SearchFilterViewModel::class.java) else null
        // Observers use the fragment itself as lifecycle owner and are registered before any view
        // or adapter exists.
        observeViewModel()
    }

    /**
     * Routes pagedResults to the card list, and genreFilters and languageFilters to the filter
     * list. The filterName checks in the handlers decide which of the two filter feeds takes
     * effect.
     */
    private fun observeViewModel() {
        this.filterViewModel?.pagedResults?.observe(
            this
        ) { result -> onResourcesChanged(this@SearchFilterFragment, result) }
        this.filterViewModel?.genreFilters?.observe(
            this
        ) { genre -> onGenreChanged(this@SearchFilterFragment, genre) }
        this.filterViewModel?.languageFilters?.observe(
            this
        ) { language -> onLanguageChanged(this@SearchFilterFragment, language) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val rootView = inflater.inflate(R.layout.fragment_filtered_search, container, false)
        titleView = rootView.findViewById(R.id.tv_name)
        recyclerView = rootView.findViewById(R.id.rv_list)
        hideLayout = rootView.findViewById(R.id.hideAll)
        backButton = rootView.findViewById(R.id.bt_back)
        backButton?.setOnClickListener { view: View ->
            onBackClicked(
                this,
                view
            )
        }

        resultContainer = rootView.findViewById(R.id.container)
        titleView?.text = filterName
        // For example, filterName "Genre" gives the filter grid with the back button shown. A null
        // filterName, or one such as "Trending", gives the card grid with the back button hidden.
        if (filterName != null && (filterName == "Genre" || filterName == "Language")) {
            val activity = getActivity()
            // Built over filterItems, the list the genre and language observers refill.
            genreAdapter = if (activity != null) GenreAdapter(activity, filterItems, true) else null
            recyclerView?.adapter = genreAdapter
            // Filter mode indents the grid by a scaled 320px on the left and 160px on the right.
            // The title gets the same 320px left inset so it lines up with the grid.
            recyclerView?.setPadding(
                ScreenScaler.getScaledDimension(
                    getContext(),
                    R.dimen.dimens_320px
                ), 0, ScreenScaler.getScaledDimension(getContext(), R.dimen.dimens_160px), 0
            )
            titleView?.setPadding(
                ScreenScaler.getScaledDimension(
                    getContext(),
                    R.dimen.dimens_320px
                ), 0, 0, 0
            )
            val layoutManager = GridLayoutManager(
                getActivity(),
                4
            )
            recyclerView?.addItemDecoration(
                UniformSpacingDecoration()
            )
            recyclerView?.setLayoutManager(layoutManager)
            // Filter taps arrive in onFilterSelected, which opens the result fragment.
            genreAdapter!!.setOnFilterSelectedListener(this)
            backButton?.visibility = View.VISIBLE
        } else {
            resourceAdapter = ShowCardAdapter(getActivity(), resources, true)
            recyclerView?.adapter = resourceAdapter

            // Card mode uses a narrower, symmetric scaled 100px inset, and the title matches it.
            recyclerView?.setPadding(
                ScreenScaler.getScaledDimension(
                    getContext(),
                    R.dimen.dimens_100px
                ), 0, ScreenScaler.getScaledDimension(getContext(), R.dimen.dimens_100px), 0
            )
            titleView?.setPadding(
                ScreenScaler.getScaledDimension(
                    getContext(),
                    R.dimen.dimens_100px
                ), 0, 0, 0
            )

            val layoutManager = GridLayoutManager(
                getActivity(),
                4
            )
            recyclerView?.addItemDecoration(
                UniformSpacingDecoration()
            )
            recyclerView?.setLayoutManager(layoutManager)
            // Card actions and focus events come back to this fragment, which forwards most of
            // them to the result child.
            resourceAdapter?.setActionListener(this)
            resourceAdapter?.setFocusListener(this)
            backButton?.visibility = View.GONE
        }
        // Puts D-pad focus on the grid as soon as the view is built.
        recyclerView?.requestFocus()
        // Must run before any card click, because openResource relies on the delegate having an
        // activity.
        attachActivity(requireActivity())
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Hosting in HomeActivity triggers a browse refresh on each resume, as showResultFragment
        // also does.
        if (getActivity() is HomeActivity) {
            (getActivity() as HomeActivity).refreshBrowseContent()
        }
        recyclerView?.requestFocus()
    }

    override fun onItemFocusLost(position: Int, view: View, params: PlaybackParams) {
        // Focus loss is forwarded only when the tagged result fragment exists and isAdded() holds;
        // otherwise it is dropped.
        val fragment = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (fragment != null && fragment.isAdded()) {
            val resultFragment = fragment as SearchFilteredResultFragment
            resultFragment.onItemFocusLost(position, view, params)
        }
    }

    // Returns false when a visible result fragment was closed, true otherwise
    fun dismissResultFragment(): Boolean {
        // Hide and remove run in one transaction. Focus then returns to the grid so D-pad
        // navigation continues on the filter items.
        val fragment = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (fragment != null && fragment.isAdded()) {
            transaction = getChildFragmentManager().beginTransaction()
            transaction?.hide(fragment)
            transaction?.remove(fragment)
            transaction?.commit()
            recyclerView?.requestFocus()
            return false
        }
        return true
    }

    override fun openResource(resource: OnlineResource, index: Int, params: PlaybackParams) {
        delegate.openResource(resource, index, params)
    }

    /**
     * Returns early for a null item. The holder, index and selected flag are not used, and every
     * non-null pick adds a new result fragment.
     */
    override fun onFilterSelected(
        holder: GenreAdapter.GenreViewHolder,
        filterItem: SearchFilterItem?,
        index: Int,
        selected: Boolean
    ) {
        if (filterItem == null) return
        showResultFragment(filterItem)
    }

    /**
     * Forwarded only while the tagged result fragment is added; otherwise the click is dropped.
     */
    override fun onItemClick(
        cardGroup: OnlineResource,
        rootResource: OnlineResource,
        index: Int,
        view: View,
        params: PlaybackParams
    ) {
        val fragment = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (fragment != null && fragment.isAdded()) {
            val resultFragment = fragment as SearchFilteredResultFragment
            resultFragment.onItemClick(cardGroup, rootResource, index, view, params)
        }
    }

    /**
     * Same forwarding rule as onItemClick, for play actions.
     */
    override fun onItemPlay(
        item: OnlineResource,
        rootResource: OnlineResource,
        index: Int,
        params: PlaybackParams
    ) {
        val fragment = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (fragment != null && fragment.isAdded()) {
            val resultFragment = fragment as SearchFilteredResultFragment
            resultFragment.onItemPlay(item, rootResource, index, params)
        }
    }

    /**
     * Hands the flow change to ResourceFlowUtil with this fragment as host.
     */
    override fun onFlowChanged(resFlow: ResourceFlow?, position: Int) {
        ResourceFlowUtil.attachFlow(this, resFlow, position)
    }

    override fun attachActivity(activity: Activity) {
        delegate.attachActivity(activity)
    }

    /**
     * For example, picking a genre item calls newInstance(item, "Genre") and adds the result into
     * resultContainer. When resultContainer is null nothing is added, but the back-stack entry and
     * commit still happen.
     */
    private fun showResultFragment(filterItem: SearchFilterItem?) {
        transaction = getChildFragmentManager().beginTransaction()
        resultContainer?.let {
            transaction?.add(
                it.id,
                SearchFilteredResultFragment.newInstance(filterItem, filterName),
                "SearchFilterResultFrag"
            )
        }
        // The back-stack entry lets a back press pop the result fragment.
        transaction?.addToBackStack("SearchFilterResultFrag")
        transaction?.commit()
        if (getActivity() is HomeActivity) {
            (getActivity() as HomeActivity).refreshBrowseContent()
        }
    }

    /**
     * Card focus needs no handling on this screen.
     */
    override fun onResourceFocused(resource: OnlineResource?) {
    }

    /**
     * Card selection needs no handling on this screen.
     */
    override fun onItemSelect(resource: OnlineResource?, parentResource: OnlineResource?, index: Int, params: PlaybackParams?) {
    }

    /**
     * Cards change only through pagedResults updates, so no further pages are requested here.
     */
    override fun onLoadMore() {}
}
