/*
 * Hosts the TV home screen as a Leanback browse fragment: a left menu of tabs, and a content area
 * whose fragment is picked for each menu row. On create it registers one row factory, builds the
 * card selector, the header presenters and the rows adapter, then gets an activity-scoped
 * MxMainViewModel and seeds its tab id from the arguments. Once the view exists, a collector on
 * the view model's state rebuilds the menu from each loaded TabSource and selects the saved tab.
 * Header selection updates the view model's tab id and sends analytics, while a subscription
 * listener, registered from onCreate to onDestroy, relabels the second menu row.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.HeadersSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.login.LoginFragment

import app.media.info.AppContextHolder
import app.media.info.AppUserManager
import app.flow.TabSource
import app.home.HomeHeaderItem
import app.home.HomeIconMap
import app.home.HomeViewModelFactory
import app.home.TabState
import app.home.rows.HomePageRow
import app.home.rows.LocalCardPresenter
import app.subscription.SubscriptionStore
import app.subscription.groups.ConfigManager
import app.util3.AppInfo
import app.search.SearchFragment
import app.watchlist.ui.WatchListFragment
import app.kids.settings.KidsModeFragment
import app.analytics2.AnalyticsEvents
import account.AccountDetailFragment
import settings.SettingsFragment
import subscription.SubscriptionListener
import subscription.SubscriptionNotifier
import tv.home.cards.CardPresenterSelector
import tv.home.cards.MenuItemPresenter

class MxBrowseFragment : BrowseSupportFragment(), HomeRowsView {

    /**
     * Hides the current content fragment's view without removing it, so its layout space stays;
     * does nothing when there is no content fragment or it has no view yet.
     */
    fun hideContentView() {
        val contentFragment = mainFragment ?: return
        val contentView = contentFragment.view ?: return
        contentView.visibility = View.INVISIBLE
    }
    /**
     * Counterpart of hideContentView, with the same null guards.
     */
    fun showContentView() {
        val contentFragment = mainFragment ?: return
        val contentView = contentFragment.view ?: return
        contentView.visibility = View.VISIBLE
    }

    /**
     * Set in initViewModel from onCreate; it comes from the activity's ViewModelProvider, so other
     * fragments of the same activity asking for MxMainViewModel get the same instance.
     */
    lateinit var viewModel: MxMainViewModel

    /**
     * Created on first access, which is prepareCardSelector in onCreate, and handed out through
     * sharedViewPool so rows can reuse card views.
     */
    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy {
        RecyclerView.RecycledViewPool()
    }

    override val sharedViewPool: RecyclerView.RecycledViewPool
        get() = recycledViewPool

    /**
     * Assigned in prepareCardSelector during onCreate; reading cardPresenterSelector or
     * cardPresenters before that throws UninitializedPropertyAccessException.
     */
    lateinit var cardSelector: CardPresenterSelector

    override val cardPresenterSelector: CardPresenterSelector
        get() = cardSelector

    /**
     * Assigned in setupRowsAdapter; each item is one menu row, a LocalCardPresenter for the Login
     * tab and a HomePageRow for every other tab.
     */
    lateinit var rowsAdapter: ArrayObjectAdapter


    /**
     * Builds a new list on each read, so a caller changing it does not change the selector's own
     * presenters.
     */
    override val cardPresenters: ArrayList<Presenter>
        get() = ArrayList(cardSelector.presenters.toList())

    companion object {
        // A blank id, such as "   ", becomes home; the value is stored under the tabId key that
        // initViewModel reads back on a fresh start.
        fun newInstance(tabId: String): MxBrowseFragment {
            val args = Bundle()
            val tabIdFinal = if (tabId.isBlank()) "home" else tabId
            args.putSerializable("tabId", tabIdFinal)
            val fragment = MxBrowseFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun layoutId(): Int {
        return R.layout.lb_browse_fragment
    }

    fun menuFullWidth(): Float {
        // Used as the header fragment's width in onViewCreated.
        return resources.getDimension(R.dimen.left_menu_full_width)
    }

    fun menuNormalWidth(): Float {
        return resources.getDimension(R.dimen.left_menu_normal_width)
    }

    /**
     * Called by SubscriptionNotifier while registered; it goes through refreshSubscriptionButton,
     * which does nothing until the menu has at least two rows.
     */
    private val subscriptionRefresher = object : SubscriptionListener {
        override fun onChanged() {
            refreshSubscriptionButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val registry = mainFragmentRegistry
        // Both row classes share one factory, because the Login tab is built as a
        // LocalCardPresenter row and every other tab as a HomePageRow.
        registry.registerFragment(HomePageRow::class.java, rowFragmentFactory)
        registry.registerFragment(LocalCardPresenter::class.java, rowFragmentFactory)
        // The card selector and the rows adapter are built before the view model is created, so
        // cardPresenterSelector and the subscription listener's checks find them assigned.
        prepareCardSelector()
        setupBrowseSettings()
        setupRowsAdapter()
        initViewModel(savedInstanceState)
        subscriptionRefresher.let {
            SubscriptionNotifier.register(it)
        }
    }

    // Returns true when the exit item or a pending language change was handled
    fun handleExitOrLanguageChange(item: Row?): Boolean {

        // A null row, or a header that is not a HomeHeaderItem, gives null data and skips the Exit
        // check.
        val data = item?.headerItem as? HomeHeaderItem

        // The comparison ignores case, so a subtitle of EXIT or exit also matches; returning true
        // stops the header listener from treating this row as a tab choice.
        if (data?.subtitle?.lowercase() == "Exit".lowercase()) {
            (activity as? ShowHideCallback)?.onShow()
            return true
        }

        // Checked for every row that is not Exit, so while the view model reports a language
        // change no tab selection goes through.
        if (viewModel.isLanguageChanged()) {
            (activity as? ShowHideCallback)?.onHide()
            return true
        }

        return false
    }


    fun noOpCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) {

    }

    /**
     * Header presenters are chosen by row class: the Login row gets MenuItemPresenter(true) and
     * every other Row gets MenuItemPresenter(false).
     */
    private val presenterSelector = ClassPresenterSelector().apply {
        addClassPresenter(LocalCardPresenter::class.java, MenuItemPresenter(true))
        addClassPresenter(Row::class.java, MenuItemPresenter(false))
    }

    /**
     * Labels follow the menu's open state, and the drawer analytics event is sent only when the
     * menu opens, not when it closes.
     */
    private val headersTransitionListener = object : BrowseSupportFragment.BrowseTransitionListener() {
        override fun onHeadersTransitionStart(withHeaders: Boolean) {
            // The menu's labels show only while it is open.
            setMenuLabelsVisible(withHeaders)
            if (withHeaders) {
                AnalyticsEvents.sendDrawerOpen()
            }
        }
    }

    /**
     * Maps a menu row to its content fragment. Only Row rows whose header is a HomeHeaderItem
     * carrying a ResourceFlow are accepted; anything else throws, either here or at the casts
     * below.
     */
    private val rowFragmentFactory = object : BrowseSupportFragment.FragmentFactory<Fragment?>() {
        override fun createFragment(row: Any?): Fragment? {
            val newRowFragment: Fragment?

            if (row !is Row) {
                throw RuntimeException("Not Supported Rows")
            }
            // All three values come from the same header; the subtitle carries the tab id set in
            // populateLeftNavigationMenu or updateSubscriptionButton.
            val name = (row.headerItem as HomeHeaderItem).title
            val id = (row.headerItem as HomeHeaderItem).subtitle
            val resourcetype = ((row.headerItem as HomeHeaderItem).resource as ResourceFlow).getType()

            val idChecker = id?.lowercase()

            // Fixed tabs are matched by lowercased id, e.g. an id of WatchList or WATCHLIST both
            // give the watch list; an unmatched or null id yields null and falls through to the
            // content-tab check below.
            newRowFragment = when (idChecker) {
                "Login".lowercase() -> {
                    // Login state is read when the fragment is created, so the choice between
                    // account details and login holds only for this creation.
                    if (AppUserManager.instance.isLoggedIn()) {
                        AccountDetailFragment.newInstance("tab")
                    } else {
                        LoginFragment.newInstance("tab")
                    }
                }

                "Buy Subscription".lowercase() -> if (AppUserManager.instance.isLoggedIn()) {
                    // Both subscription labels map to the same svod_tab fragments, so relabelling
                    // row 1 does not change which screen opens.
                    AccountDetailFragment.newInstance("svod_tab")
                } else {
                    LoginFragment.newInstance("svod_tab")
                }

                "Manage Subscription".lowercase() -> if (AppUserManager.instance.isLoggedIn()) {
                    AccountDetailFragment.newInstance("svod_tab")
                } else {
                    LoginFragment.newInstance("svod_tab")
                }

                "Search".lowercase() -> {
                    SearchFragment.create()
                }

                "Settings".lowercase() -> {
                    SettingsFragment.newInstance()
                }

                "KidsMode".lowercase() -> {
                    KidsModeFragment.newInstance()
                }

                "Watchlist".lowercase() -> {
                    WatchListFragment.newInstance()
                }

                else -> {
                    null
                }
            }

            // Analytics context is written only once a fragment has been chosen, just before it is
            // returned.
            if (newRowFragment != null) {
                sendTabAnalytics(name, id, resourcetype)
                return newRowFragment
            }

            // The lambda's id is the lowercased value; only these content ids pass, and
            // HomeFragmentV2 then receives the original id, not the lowercased one.
            val tabId = id?.lowercase().takeIf { id ->
                id == "home".lowercase()
                        || id == "movies".lowercase()
                        || id == "shows".lowercase()
                        || id == "webseries".lowercase()
                        || id == "live".lowercase()
                        || id == "news".lowercase()
                        || id == "distro_tv".lowercase()
            }

            if (tabId != null) {
                sendTabAnalytics(name, id, resourcetype)
                return HomeFragmentV2.newInstance(id)
            }

            // Reached for any id matched by neither list, e.g. a null id or an id not in either
            // list.
            throw RuntimeException("No Supported Fragment$name$id")
        }
    }

    /**
     * Set in setupBrowseSettings and invoked by the header selection listener with the selected
     * position.
     */
    private var onTabSelected: ((Int) -> Unit)? = null

    /**
     * Stores the current tab's name, type and id in AppContextHolder; in kids mode a tab named
     * Movies is stored as Kids-Movies.
     */
    private fun sendTabAnalytics(name: String?, id : String?, resourcetype: ResourceType?) {
        if (AppInfo.isKidsMode()) {
            AppContextHolder.putObject("tabName", "Kids-$name")
        } else {
            AppContextHolder.putObject("tabName", name)
        }
        AppContextHolder.putObject("tabType", resourcetype?.typeName())
        AppContextHolder.putObject("tabID", id)
    }

    private fun initViewModel(savedInstanceState: Bundle?) {
        // The factory gets the activity as well as the application, and the provider is scoped to
        // the activity rather than this fragment.
        val factory = HomeViewModelFactory(TVApp.getApp(), requireActivity())
        viewModel =
            ViewModelProvider(requireActivity(), factory).get(MxMainViewModel::class.java)

        // The tab id from the arguments is only applied on a fresh start
        val launchActivity = (savedInstanceState == null)
        val restoredTabId = if (launchActivity) arguments?.getSerializable(
            "tabId"
        ) as String? else null
        // On a restored fragment null is passed, so the arguments' tab id is not applied again.
        viewModel.setTabIdIfNotNull(restoredTabId)
    }

    private fun setupRowsAdapter() {
        // ListRowPresenter(0) turns off the focus zoom of cards; the override only calls super.
        rowsAdapter = ArrayObjectAdapter(object : ListRowPresenter(0) {
            override fun initializeRowViewHolder(viewHolder: RowPresenter.ViewHolder) {
                super.initializeRowViewHolder(viewHolder)
            }
        })
        // Giving the adapter to BrowseSupportFragment makes these rows feed both the header list
        // and the row fragment factory.
        adapter = rowsAdapter
    }

    private fun updateSubscriptionButton(subscriptionButton: ImageView?) {
        // Row 1 is labelled Manage Subscription only when the stored subscription is active and
        // the config enables subscriptions; a null subscription counts as not active.
        val subscription = SubscriptionStore.getSubscription()
        if (subscription?.isActiveSubscriber == true && ConfigManager.getInstance()
                .isSubscriptionEnabled()
        ) {
            subscriptionButton?.setImageResource(R.drawable.ic_mx_svod)
            val headerItem = HomeHeaderItem("Manage Subscription")
            headerItem.title = "Manage Subscription"
            headerItem.subtitle = "Manage Subscription"
            // The new header takes the current header's resource, so the ResourceFlow cast in the
            // row factory still holds for this row. The row at index 1 is assumed to be a HomePageRow.
            headerItem.resource = ((rowsAdapter.get(1) as HomePageRow).headerItem as HomeHeaderItem).resource
            (rowsAdapter.get(1) as HomePageRow).headerItem = headerItem
        } else {
            subscriptionButton?.setImageResource(R.drawable.icon_bound)
            val headerItem = HomeHeaderItem("Buy Subscription")
            headerItem.title = "Buy Subscription"
            headerItem.subtitle = "Buy Subscription"
            headerItem.resource = ((rowsAdapter.get(1) as HomePageRow).headerItem as HomeHeaderItem).resource
            (rowsAdapter.get(1) as HomePageRow).headerItem = headerItem
        }
        // Only row 1 is redrawn, e.g. its header label switches from Buy Subscription to Manage
        // Subscription once the subscription turns active.
        rowsAdapter.notifyArrayItemRangeChanged(1, 1)
    }

    private fun setupBrowseSettings() {
        setHeaderPresenterSelector(presenterSelector)
        // Headers are shown and can be hidden, and Back from the content returns to them.
        headersState = HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true
        title = null
        // The content area keeps its full size while the menu is open.
        enableMainFragmentScaling(false)
        // The entrance transition is held until populateLeftNavigationMenu calls
        // startEntranceTransition after the rows arrive.
        prepareEntranceTransition()
        setBrowseTransitionListener(headersTransitionListener)
        // Records the selected row's subtitle as the view model's tab id and reports its
        // ResourceFlow's name, type and id.
        onTabSelected = { position ->
            val selectedRow = rowsAdapter.get(position) as HomePageRow
            val resourceFlow = (selectedRow.headerItem as HomeHeaderItem).resource as ResourceFlow
            viewModel.setTabIdIfNotNull((selectedRow.headerItem as HomeHeaderItem).subtitle)
            AnalyticsEvents.sendTabSelection(
                resourceFlow.name,
                resourceFlow.type.typeName(),
                resourceFlow.id,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu starts at its full width.
        headersSupportFragment.view?.layoutParams?.width = menuFullWidth().toInt()
        // A menu row is handled here first (Exit, a pending language change); any other row
        // becomes the selected tab and its content is shown.
        headersSupportFragment.setOnHeaderViewSelectedListener { _, row ->
            if (!handleExitOrLanguageChange(row) && isShowingHeaders && row != null) {
                val position = headersSupportFragment.selectedPosition
                // Copying the header grid's position to the browse fragment makes the content area
                // switch to that row's fragment.
                selectedPosition = position
                onTabSelected?.invoke(position)
            }
        }
        // Registered from onViewCreated so the collector is tied to this view's lifecycle owner.
        registerObserver()
    }

    private fun registerObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches CREATED and is cancelled when it
            // drops below that state, so no collector outlives the view's lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.state.collect {
                    if (it is TabState.TabLoaded) {
                        val response = it.response
                        val restoredTabId = viewModel.getSavedTabId()
                        // With no saved tab id the menu selects home.
                        populateRows(response, restoredTabId ?: "home")
                        // A failed fully-drawn report is ignored
                        runCatching {
                            activity?.reportFullyDrawn()
                        }
                    } else if ((it is TabState.TabLoadFailed)) {
                        // Hides the progress indicator before the error toast is shown.
                        progressBarManager.hide()

                        Toast.makeText(
                            context,
                            "Error while loading Home Tabs",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    private fun populateRows(response: TabSource, restoredTabId: String) {
        // Icons are loaded from the response before the rows are built, for the header presenters
        // to use when they bind.
        HomeIconMap.loadIcons(response)
        populateLeftNavigationMenu(response, restoredTabId)
    }

    private fun populateLeftNavigationMenu(
        tabSourceEntity: TabSource,
        restoredTabId: String
    ) {
        val tabs = tabSourceEntity.map { tab ->
            val header = HomeHeaderItem(tab.name)
            // A tab with a null name or id gets empty title and subtitle instead of null.
            header.title = tab.name.orEmpty()
            header.subtitle = tab.id.orEmpty()
            header.resource = tab
            // The Login check ignores case, so an id of LOGIN also gets a LocalCardPresenter row
            // and the header presenter built with true.
            if (tab.id.equals("Login", ignoreCase = true)) LocalCardPresenter(header) else HomePageRow(
                header
            )
        }.toList()
        // Swapped in one change: emptying the menu first moved its selection to row 0, and a reload
        // onto the row that was selected then stayed there.
        rowsAdapter.setItems(tabs, null)
        // Tabs map one to one onto rows, so the index found here is also the row's position;
        // indexOfFirst returns -1 when no tab id matches.
        val selectedIndex = tabSourceEntity.indexOfFirst { it.id.equals(restoredTabId, ignoreCase = true) }
        lifecycleScope.launch {
            // The header list is moved without animation, the content selection with it, and then
            // the held entrance transition starts.
            headersSupportFragment.setSelectedPosition(selectedIndex, false)
            setSelectedPosition(selectedIndex, true)
            startEntranceTransition()
        }
    }

    private fun prepareCardSelector() {
        cardSelector = CardPresenterSelector(requireContext())
        // Each presenter's index is used as a view type in the shared pool with at most 20
        // recycled views; e.g. three presenters give view types 0, 1 and 2.
        cardSelector.presenters.forEachIndexed { index, presenter ->
            recycledViewPool.setMaxRecycledViews(index, 20)
        }
    }

    private fun setMenuLabelsVisible(show: Boolean) {
        // The count is read once; every row is given the same label flag.
        val listItemCount = rowsAdapter.size()

        for (index in 0 until listItemCount) {
            (rowsAdapter.get(index) as HomePageRow).labelVisible = show
        }

        val contentFragmentContainer = headersSupportFragment.bridgeAdapter

        // Every header item is notified with the update_visibility payload so bound header views
        // learn of the label change.
        contentFragmentContainer.notifyItemRangeChanged(0, rowsAdapter.size(), "update_visibility")
    }


    override fun onResume() {
        // The focused menu item is aligned to 90 percent of the header grid, with no fixed offset,
        // and low-edge alignment; this is set before super.onResume runs.
        headersSupportFragment.verticalGridView.setWindowAlignmentOffset(0)
        headersSupportFragment.verticalGridView.setWindowAlignmentOffsetPercent(90f)
        headersSupportFragment.verticalGridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the listener is not notified after this point.
        subscriptionRefresher.let {
            SubscriptionNotifier.unregister(it)
        }
    }

    private fun refreshSubscriptionButton() {
        // Skipped while there is no menu; the button's icon follows the menu row (HomeIconMap).
        if (headersSupportFragment != null && this::rowsAdapter.isInitialized && rowsAdapter.size() > 1) {
            // No button view is passed, so only row 1's header and icon resource are updated.
            updateSubscriptionButton(null)
        }
    }
}
