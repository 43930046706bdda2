package com.torvonex.videoplayer.tv.homev2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.leanback.app.d_2
import androidx.leanback.widget.c_2
import androidx.leanback.widget.f0_2
import androidx.leanback.widget.h1_2
import androidx.leanback.widget.h_2
import androidx.leanback.widget.m1_2
import androidx.leanback.widget.p1_2
import androidx.leanback.widget.u0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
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

class MxBrowseFragment : d_2(), HomeRowsView {

    fun hideContentView() {
        val contentFragment = r3() ?: return
        val contentView = contentFragment.view ?: return
        contentView.visibility = View.INVISIBLE
    }
    fun showContentView() {
        val contentFragment = r3() ?: return
        val contentView = contentFragment.view ?: return
        contentView.visibility = View.VISIBLE
    }

    lateinit var viewModel: MxMainViewModel

    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy {
        RecyclerView.RecycledViewPool()
    }

    override val viewHolder: RecyclerView.RecycledViewPool
        get() = recycledViewPool

    lateinit var headerAdapter: CardPresenterSelector

    override val rowAdapter: CardPresenterSelector
        get() = headerAdapter

    lateinit var rowsAdapter: c_2


    override val rows: ArrayList<h1_2>
        get() = headerAdapter.presenters

    companion object {
        fun newInstance(tabId: String): MxBrowseFragment {
            val args = Bundle()
            // A blank id such as "" or "  " falls back to "home".
            val tabIdFinal = if (tabId.isBlank()) "home" else tabId
            args.putSerializable("tabId", tabIdFinal)
            val fragment = MxBrowseFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun p3(): Int {
        return R.layout.lb_browse_fragment
    }

    override fun o3(): Float {
        return resources.getDimension(R.dimen.left_menu_full_width)
    }

    override fun u3(): Float {
        return resources.getDimension(R.dimen.left_menu_normal_width)
    }

    private val subscriptionRefresher = object : SubscriptionListener {
        override fun onChanged() {
            refreshSubscriptionButton()
        }
    }

    override fun p1(savedInstanceState: Bundle?) {
        super.p1(savedInstanceState)
        val rowPresenter = t3()
        // Both row classes share one factory, because the Login tab is built as a
        // LocalCardPresenter row and every other tab as a u0_2 row.
        rowPresenter.b(u0_2::class.java, rowFragmentFactory)
        rowPresenter.b(LocalCardPresenter::class.java, rowFragmentFactory)
        prepareHeaderAdapter()
        setupBrowseSettings()
        setupRowsAdapter()
        initViewModel(savedInstanceState)
        subscriptionRefresher.let {
            SubscriptionNotifier.register(it)
        }
    }

    // Returns true when the exit item or a pending language change was handled
    override fun j3(item: m1_2?): Boolean {

        val data = item?.b() as? HomeHeaderItem

        // Case-insensitive, so a subtitle of "EXIT" also counts. The exit check runs before the
        // language-change check.
        if (data?.subtitle?.lowercase() == "Exit".lowercase()) {
            (activity as? ShowHideCallback)?.onShow()
            return true
        }

        if (viewModel.isLanguageChanged) {
            (activity as? ShowHideCallback)?.onHide()
            return true
        }

        return false
    }


    override fun v3(inflater: LayoutInflater?, fragment: ViewGroup?, savedInstanceState: Bundle?) {

    }

    private val presenterSelector = h_2().apply {
        c(LocalCardPresenter::class.java, MenuItemPresenter(true))
        c(m1_2::class.java, MenuItemPresenter(false))
    }

    private val backStackListener = object : d_2.o_2() {
        override fun a(b: Boolean) {
            if (b) {
                AnalyticsEvents.sendDrawerOpen()
            }
        }
    }

    /**
     * Maps a menu row to its content fragment. Only m1_2 rows whose header is a HomeHeaderItem
     * carrying a ResourceFlow are accepted; anything else throws, either here or at the casts
     * below.
     */
    private val rowFragmentFactory = object : d_2.q_2<Fragment?>() {
        override fun a(row: Any?): Fragment? {
            val newRowFragment: Fragment?

            if (row !is m1_2) {
                throw RuntimeException("Not Supported Rows")
            }
            // In populateLeftNavigationMenu the title is the tab name and the subtitle is the tab
            // id; the id is what picks the fragment.
            val name = (row.b() as HomeHeaderItem).title
            val id = (row.b() as HomeHeaderItem).subtitle
            val resourcetype = ((row.b() as HomeHeaderItem).c() as ResourceFlow).getType()

            // Lowercasing both sides makes every id match case-insensitive, so "LOGIN" and "login"
            // are treated alike. A null id matches nothing and reaches the final throw.
            val idChecker = id?.lowercase()

            newRowFragment = when (idChecker) {
                "Login".lowercase() -> {
                    if (AppUserManager.instance.isLoggedIn) {
                        AccountDetailFragment.newInstance("tab")
                    } else {
                        LoginFragment.newInstance("tab")
                    }
                }

                "Buy Subscription".lowercase() -> if (AppUserManager.instance.isLoggedIn) {
                    AccountDetailFragment.newInstance("svod_tab")
                } else {
                    LoginFragment.newInstance("svod_tab")
                }

                "Manage Subscription".lowercase() -> if (AppUserManager.instance.isLoggedIn) {
                    AccountDetailFragment.newInstance("svod_tab")
                } else {
                    LoginFragment.newInstance("svod_tab")
                }

                "Search".lowercase() -> {
                    SearchFragment.FACTORY.create()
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

            // Tab analytics are recorded only when a fragment is actually returned, never for a
            // row that throws.
            if (newRowFragment != null) {
                sendTabAnalytics(name, id, resourcetype)
                return newRowFragment
            }

            // The check uses the lowercased id, but HomeFragmentV2 gets the id as the tab supplied
            // it, with its original case.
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

            // Any id outside the two lists above fails here rather than showing an empty tab.
            throw RuntimeException("No Supported Fragment$name$id")
        }
    }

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
        val factory = HomeViewModelFactory(TVApp.app, requireActivity())
        viewModel =
            ViewModelProviders.of(requireActivity(), factory).get(MxMainViewModel::class.java)

        // The tab id from the arguments is only applied on a fresh start
        val launchActivity = (savedInstanceState == null)
        // On recreation the saved state is not null, so null is passed and the tab already held by
        // the activity-scoped view model is kept instead of the launch argument.
        val restoredTabId = if (launchActivity) arguments?.getSerializable(
            "tabId"
        ) as String? else null
        viewModel.setTabIdIfNotNull(restoredTabId)
    }

    private fun setupRowsAdapter() {
        rowsAdapter = c_2(object : f0_2(0) {
            override fun s(viewHolder: p1_2.b_2) {
                super.s(viewHolder)
            }
        })
        G3(rowsAdapter)
    }

    private fun updateSubscriptionButton(subscriptionButton: ImageView) {
        val subscription = SubscriptionStore.subscription
        if (subscription?.isActiveSubscriber == true && ConfigManager.getInstance()
                .isSubscriptionEnabled()
        ) {
            subscriptionButton.setImageResource(R.drawable.ic_mx_svod)
            val headerItem = HomeHeaderItem("Manage Subscription")
            headerItem.title = "Manage Subscription"
            headerItem.subtitle = "Manage Subscription"
            // The new header takes the current header's c() value, so the ResourceFlow cast in the
            // row factory still holds for this row. The row at index 1 is assumed to be a u0_2.
            headerItem.f((rowsAdapter.a(1) as u0_2).b().c())
            (rowsAdapter.a(1) as u0_2).f(headerItem)
        } else {
            subscriptionButton.setImageResource(R.drawable.icon_bound)
            val headerItem = HomeHeaderItem("Buy Subscription")
            headerItem.title = "Buy Subscription"
            headerItem.subtitle = "Buy Subscription"
            headerItem.f((rowsAdapter.a(1) as u0_2).b().c())
            (rowsAdapter.a(1) as u0_2).f(headerItem)
        }
        rowsAdapter.i(1, 1)
    }

    private fun setupBrowseSettings() {
        M3(presenterSelector)
        O3(1)
        P3(true)
        S2(null)
        m3(false)
        d3()
        H3(backStackListener)
        L3 { position ->
            val selectedRow = rowsAdapter.a(position) as u0_2
            // The subtitle holds the tab id, so the view model records the id and not the display
            // name.
            val resourceFlow = selectedRow.b().c() as ResourceFlow
            viewModel.setSelectedTab((selectedRow.b() as HomeHeaderItem).subtitle)
            AnalyticsEvents.sendTabSelection(
                resourceFlow.name,
                resourceFlow.type.typeName(),
                resourceFlow.id,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerObserver()
    }

    private fun registerObserver() {
        lifecycleScope.launch {
            // Collection restarts each time the fragment reaches CREATED and is cancelled when it
            // drops below that state, so no collector outlives the lifecycle.
            this@MxBrowseFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.state.collect {
                    if (it is TabState.TabLoaded) {
                        val response = it.response
                        val restoredTabId = viewModel.getSavedTabId()
                        // With no saved tab id the "home" tab is selected.
                        populateRows(response, restoredTabId ?: "home")
                        // A failed fully-drawn report is ignored
                        runCatching {
                            activity?.reportFullyDrawn()
                        }
                    } else if ((it is TabState.TabLoadFailed)) {
                        X2().b()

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
        HomeIconMap.instance.loadIcons(response)
        populateLeftNavigationMenu(response, restoredTabId)
    }

    private fun populateLeftNavigationMenu(
        tabSourceEntity: TabSource,
        restoredTabId: String
    ) {
        rowsAdapter.v()
        val tabs = tabSourceEntity.map { tab ->
            val header = HomeHeaderItem(tab.name)
            header.title = tab.name.orEmpty()
            header.subtitle = tab.id.orEmpty()
            header.f(tab)
            if (tab.id.equals("Login", ignoreCase = true)) LocalCardPresenter(header) else u0_2(
                header
            )
        }.toList()
        rowsAdapter.u(0, tabs)
        // This is -1 when no tab id matches restoredTabId, ignoring case.
        val selectedIndex = tabSourceEntity.indexOfFirst { it.id.equals(restoredTabId, ignoreCase = true) }
        lifecycleScope.launch {
            U3(selectedIndex, true)
            f3()
        }
    }

    private fun prepareHeaderAdapter() {
        headerAdapter = CardPresenterSelector(requireContext())
        // Allows up to 20 recycled views for each view type index, one index per presenter.
        headerAdapter.presenters.forEachIndexed { index, presenterRows ->
            recycledViewPool.setMaxRecycledViews(index, 20)
        }
    }

    override fun C3(show: Boolean) {
        super.C3(show)
        val listItemCount = rowsAdapter.p()

        for (index in 0 until listItemCount) {
            (rowsAdapter.a(index) as u0_2).i(show)
        }

        val contentFragmentContainer = r3().S2()

        // The "update_visibility" payload lets bound rows apply a partial update instead of a full
        // rebind.
        contentFragmentContainer.notifyItemRangeChanged(0, rowsAdapter.p(), "update_visibility")
    }


    override fun J1() {
        // Focused items are aligned at 90% of the grid, with no extra pixel offset.
        r3().V2().setWindowAlignmentOffset(0)
        r3().V2().setWindowAlignmentOffsetPercent(90f)
        r3().V2().setWindowAlignment(1)
        super.J1()
    }

    override fun u1() {
        super.u1()
        // Pairs with the register call in p1, so the listener is not notified after this point.
        subscriptionRefresher.let {
            SubscriptionNotifier.unregister(it)
        }
    }

    private fun refreshSubscriptionButton() {
        // Skipped while r3() returns null.
        if (r3() != null) {
            updateSubscriptionButton(r3().f3())
        }
    }
}
