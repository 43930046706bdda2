/*
 * Drives one tab of the TV home screen: it loads the tab's rows, shows a banner at the top, and
 * swaps the background image, metadata text and trailer to match the focused card. Loading happens
 * in two stages. The activity-scoped view model first resolves the tab in initViewModel. The
 * fragment-scoped view model then loads its details, which contentStateCollector turns into rows,
 * a banner and the continue-watching collectors. Focus moves between the banner and the row list
 * expand or collapse the banner, with the state field blocking overlapping animations. Delayed
 * background and trailer work runs as children of one shared job, which every selection change
 * cancels and activeBackgroundJob replaces.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import app.ads.ParamsProvider
import app.analytics2.AnalyticsEvents
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.BrowseFrameLayout
import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.HeaderItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import anim.ViewAnimations
import app.base.BaseFragment
import app.tv.bean.HomeCard
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.homev2.ErrorView
import kotlinx.coroutines.SupervisorJob
import app.home.ContentState
import app.home.HomeViewModelFactory
import app.home.ResourceOpener
import app.home.ResourceOpenerApi
import app.home.TabData
import app.home.ViewVisibility
import app.kids.settings.ChooseAgeFragment
import app.kids.settings.PinFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import logging.Logger
import app.media.info.ResourceTypes
import app.media.info.AppContextHolder
import presenter.HomeRowPresenterSelector
import app.resource2.LogoProvider
import app.resource2.PosterProvider
import app.resource2.VideoResource
import app.home.rows.CardListRow
import app.home.rows.FlowWrapper
import app.home.rows.LocalCardListRow
import app.home.rows.setItems
import app.glide.ScreenScaler
import app.tracking.FromFactory
import app.tracking.FromInfo
import app.tracking.PlaybackParams
import app.util3.AnimUtils
import app.util3.AppInfo
import app.util3.MetaTextBuilder
import app.util3.PosterImages
import app.util3.ResourceUtils
import java.util.Queue

class HomeFragmentV2 : BaseFragment(), ResourceOpenerApi,
    androidx.lifecycle.LifecycleObserver {

    companion object {
        /**
         * The tab source is stored under the "tabSource" key and read back in onCreate. A null
         * source reaches getTabById as an empty string through orEmpty.
         */
        fun newInstance(tabSource: String?): HomeFragmentV2 {
            val args = Bundle()
            args.putString("tabSource", tabSource)
            val fragment = HomeFragmentV2()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Every open and play request is forwarded to this object. setupObservers hands it the hosting
     * activity through attachActivity.
     */
    private val delegate = ResourceOpener()
    private val backgroundDelayMs = 500L
    /**
     * The handler binds to the looper of the thread that constructs the fragment. The non-null
     * assertion throws if that thread has no Looper.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!)
    /**
     * This is RUNNING while a banner show or hide animation plays. Item selection callbacks and
     * expandBanner return early in that state so animations do not overlap.
     */
    var state = BannerState.STOP
    var rowList: MutableList<CardListRow> = ArrayList()
    /**
     * This stays true until the end of the first onResume. That makes refreshBannerOnResume
     * refresh only on later resumes.
     */
    private var firstResume = true
    /**
     * The value is an Int and is converted to Long where it is posted in scheduleBannerRefresh.
     */
    private val refreshDelayMs = 200
    /**
     * This is the parent of the delayed background and trailer coroutines, so one cancel drops all
     * pending work. Read it only through activeBackgroundJob, which swaps in a fresh job after a
     * cancel.
     */
    private var backgroundJob = SupervisorJob(null)
    /**
     * After the background image settles, the trailer queue waits this long (7 seconds) before
     * being shown.
     */
    private val trailerDelayMs = 7000L
    /**
     * The process-level onStop sets this when the app goes to the background while the banner is
     * auto-scrolling. onResume uses it to restart scrolling once and then clears it.
     */
    private var bannerPaused = false
    /**
     * Guards registerContinuePlayFlow. contentStateCollector calls it on every loaded state, but
     * its collectors are launched at most once per fragment instance.
     */
    private var continueRowRegistered = false
    /**
     * Installed on the row list in setupRowAlignment. Returning true consumes the key. Only D-pad
     * key-down events that arrive while the list is not idle are consumed; all other keys pass
     * through to normal handling.
     */
    private val keyInterceptor = object : BaseGridView.OnKeyInterceptListener {
        override fun onInterceptKeyEvent(keyEvent: KeyEvent): Boolean {
            val keyCode: Int = keyEvent.keyCode

            // Swallow D-pad moves while the row list is still scrolling
            if (keyEvent.action == KeyEvent.ACTION_DOWN && containerList.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            } else {
                return false
            }
        }
    }
    /**
     * Collected from homeViewModel.resultFlow by registerObserver. The loading spinner appears
     * only while the adapter has no rows, so a reload does not cover rows already shown. Every
     * state ends with reportFullyDrawn, wrapped in runCatching so a failure there is ignored.
     */
    val contentStateCollector = object : FlowCollector<ContentState<TabData>> {
        override suspend fun emit(value: ContentState<TabData>) {
            when (value) {
                is ContentState.ContentLoading -> {
                    if (rowsAdapter.size() == 0) {
                        showProgress()
                    }
                }
                is ContentState.ContentLoaded -> {
                    hideProgress()

                    // When the card list is empty, the error view (kids or generic) is shown and
                    // buildRows is skipped. Rows from an earlier load therefore stay in the
                    // adapter.
                    if (value.response.cardList.isEmpty()) {
                        updateErrorVisibility(true)
                        hideProgress()
                        runCatching { activity?.reportFullyDrawn() }
                        return
                    }
                    buildRows(value.response.cardList)

                    val bannerFlow = value.response.banner
                    // The banner is bound only when its flow has at least one resource. Otherwise
                    // hideBannerView removes it and shrinks the head area to the banner-off
                    // height.
                    if (bannerFlow != null && bannerFlow.getResourceList().size > 0) {
                        bindBanner(bannerFlow)
                    } else {
                        hideBannerView()
                    }

                    // Auto-scroll is scheduled on every loaded state, whether or not the banner is
                    // visible.
                    scheduleBannerRefresh()
                    registerContinuePlayFlow()
                }
                is ContentState.LoadFailed -> {
                    hideProgress()
                    errorView.showInfo(ErrorViews.somethingWentWrong())
                }
                is ContentState.NetworkConnectionError -> {
                    hideProgress()
                    errorView.showInfo(ErrorViews.networkError())
                }
            }
            runCatching { activity?.reportFullyDrawn() }
        }
    }
    /**
     * Rows are matched by header name only. Because areContentsTheSame always returns true, the
     * diff treats any row whose name matches an existing row as unchanged. Two rows with the same
     * name count as the same item.
     */
    val diffCallback = object : DiffCallback<CardListRow>() {
        override fun areItemsTheSame(oldItem: CardListRow, newItem: CardListRow): Boolean {
            return oldItem.headerItem.name == newItem.headerItem.name
        }

        override fun areContentsTheSame(oldItem: CardListRow, newItem: CardListRow): Boolean {
            return true
        }
    }
    /**
     * Set on the trailer fragment in showTrailerFragment. When the banner is visible and focused,
     * a loaded queue only advances the banner. Otherwise the current trailer is hidden, and a null
     * or empty queue stops there.
     */
    private val trailerCallback = object : TrailerQueueListener {
        override fun onQueueLoaded(videoResources: Queue<VideoResource>?) {
            if (banner.visibility == View.VISIBLE && banner.hasFocus()) {
                banner.scrollToNextBanner()
            } else {
                if (trailerController != null) {
                    trailerController!!.hideTrailer()
                }
                if (videoResources == null || videoResources.isEmpty()) {
                    return
                }
                // The job is cancelled first, then read again for the launch. activeBackgroundJob
                // returns a fresh job after the cancel, so the new coroutine does not start under
                // a cancelled parent.
                if (activeBackgroundJob().isActive) {
                    activeBackgroundJob().cancel(null)
                }
                lifecycleScope.launch(activeBackgroundJob()) {
                    val view = backgroundImage
                    if (view != null) {
                        ViewAnimations.awaitIdle(view)
                    }
                    delay(trailerDelayMs)
                    // Both checks run after the 7-second wait. A selection change that cancelled
                    // the job, or a stopped fragment, skips showing the queue.
                    if (activeBackgroundJob().isActive && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        trailerController?.showQueue(videoResources)
                    }
                }
            }
        }
    }
    /**
     * This is the adapter of the trailer fragment created in showTrailerFragment. It stays null
     * until the tab has loaded, which is why every use checks for null first.
     */
    var trailerController: TrailerView2? = null
        private set
    private var tabSource: String? = null
    /**
     * Registered on the process lifecycle, not the fragment's, so onStop fires when the whole app
     * leaves the foreground. The isInitialized check covers a stop before bindViews has assigned
     * the banner.
     */
    private var lifecycleObserver: androidx.lifecycle.DefaultLifecycleObserver = object : androidx.lifecycle.DefaultLifecycleObserver {
        override fun onStop(owner: androidx.lifecycle.LifecycleOwner) {
            if (this@HomeFragmentV2::banner.isInitialized) {
                bannerPaused = banner.isAutoScrolling()
            }
        }
    }
    lateinit var rootLayout: BrowseFrameLayout
    var backgroundImage: ImageView? = null
        private set
    lateinit var maskCard: ImageView
    lateinit var maskBanner: ImageView
    lateinit var videoInfoLayout: LinearLayout
    lateinit var titleText: TextView
    lateinit var seasonText: TextView
    lateinit var detailText: TextView
    lateinit var showInfoText: TextView
    lateinit var originalShowLogo: ImageView
    lateinit var banner: LbTVBannerView
    lateinit var headDetailLayout: RelativeLayout
    lateinit var titleLogoLayout: LinearLayout
    lateinit var metadataLayout: LinearLayout
    private var progressBar: ProgressBar? = null
    lateinit var errorView: ErrorView
    lateinit var rowsAdapter: ArrayObjectAdapter
    /**
     * Assigned when the tab's ContentLoaded state arrives. Reading it earlier, for example through
     * createFrom, throws UninitializedPropertyAccessException.
     */
    lateinit var continueFlow: ResourceFlow
    lateinit var homeViewModel: HomeViewModelV2
    lateinit var mainViewModel: MxMainViewModel

    override fun layoutId(): Int {
        return R.layout.lb_fragment_home
    }

    /**
     * Builds the tab-level source info from continueFlow, so it requires the tab to have loaded.
     */
    override fun createFrom(): FromInfo? {
        return FromFactory.createTab(continueFlow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabSource = arguments?.getString("tabSource")

        // The rows adapter and its listeners are attached before any view exists. initViewModel
        // then starts collecting the tab once the fragment is started.
        setupRows()
        initViewModel(tabSource)

        // This is registered here and removed in onDestroy. Both calls must stay paired, or the observer
        // keeps this fragment reachable.
        val defaultLifecycleObserver = lifecycleObserver
        ProcessLifecycleOwner.get().lifecycle.addObserver(defaultLifecycleObserver)
    }

    override fun onCreateContent(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): View {
        // bindViews must run first, because setupErrorView and setupFocusListeners read the
        // lateinit views it assigns. The row list is looked up before setupRowAlignment, which
        // configures it. The focus listeners only read it later, when they are invoked.
        val view: View = inflater.inflate(layoutId(), parent, false)
        bindViews(view)
        setupErrorView(errorView)
        setupFocusListeners()
        containerList = view.findViewById<VerticalGridView>(R.id.container_list)!!
        setupRowAlignment()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, because registerObserver collects on viewLifecycleOwner.
        setupObservers()
    }

    override fun onRowChildSelected(viewHolder: RecyclerView.ViewHolder?, rowPos: Int, columnPos: Int) {
        super.onRowChildSelected(viewHolder, rowPos, columnPos)

        // The tab name comes from a shared holder and may be null. rowPos is the index of the
        // selected row.
        val tabName = AppContextHolder.getObject("tabName") as String?
        AnalyticsEvents.sendPageScroll(tabName, rowPos)
    }

    /**
     * Returns null when the parent fragment is not a HomeRowsView.
     */
    override fun sharedRecycledViewPool(): RecyclerView.RecycledViewPool? {
        return (parentFragment as? HomeRowsView)?.sharedViewPool
    }

    override fun rowPresenters(): ArrayList<Presenter>? {
        return (parentFragment as? HomeRowsView)?.cardPresenters
    }

    /**
     * Paging is left entirely to the view model. The retry buttons in setupErrorView use the same
     * call.
     */
    override fun onLoadMore() {
        homeViewModel.loadNext()
    }

    /**
     * The argument is ignored, and the base implementation always receives true.
     */
    override fun setLightBar(lightBarText: Boolean) {
        super.setLightBar(true)
    }

    override fun onStop() {
        super.onStop()

        // Cancels pending background and trailer work, hides the trailer and makes the background
        // image visible again.
        releaseTrailer()
    }

    override fun onPause() {
        // Auto-scroll is paused before super.onPause, and only when the banner has pages.
        if (banner.hasBanners()) {
            banner.pauseAutoScroll()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Order matters here. The banner is refreshed (skipped on the first resume), auto-scroll
        // resumes, firstResume is cleared, and finally a banner that was scrolling when the app
        // went to the background is restarted.
        refreshBannerOnResume()

        if (banner.hasBanners()) {
            banner.resumeAutoScroll()
        }
        firstResume = false
        if (bannerPaused && this::banner.isInitialized) {
            banner.restartAutoScroll()
            bannerPaused = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops any running head-height animation. backgroundImage is then nulled, so later
        // callbacks that read it see null and skip their work.
        AnimUtils.cancelHeightAnimation()
        backgroundImage = null
        val defaultLifecycleObserver = lifecycleObserver
        ProcessLifecycleOwner.get().lifecycle.removeObserver(defaultLifecycleObserver)
    }

    private fun showAgeSelectDialog(age: Int) {
        ChooseAgeFragment.newInstance(age).show(requireActivity().supportFragmentManager, "dialog")
    }

    private fun showPinInputDialog(mode: Int) {
        PinFragment.newInstance(mode).show(requireActivity().supportFragmentManager, "dialog")
    }

    /**
     * setupRows wires the rows adapter to the base fragment and routes clicks and row selection to
     * the handlers below. The selection listener drives the background. Selecting a card cancels
     * pending work, collapses a visible banner and schedules the new background. Unselecting fades
     * the old one out.
     */
    private fun setupRows() {
        rowsAdapter = ArrayObjectAdapter(HomeRowPresenterSelector())
        setAdapter(rowsAdapter)
        setOnItemClickedListener { itemViewHolder, item, rowViewHolder, row ->
            onRowItemClicked(itemViewHolder, item, rowViewHolder, row)
        }
        setOnRowSelectedListener { row, selected ->
            onRowSelected(row, selected)
        }
        setOnItemSelectedListener(object : BaseFragment.OnItemSelectedListener() {
            override fun onItemSelected(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Row?
            ) {
                if (state == BannerState.RUNNING) {
                    return
                }
                if (activeBackgroundJob().isActive) {
                    activeBackgroundJob().cancel(null)
                }
                if (banner.visibility == View.VISIBLE) {
                    collapseBanner()
                }
                // The selected item must be an OnlineResource, or the cast throws.
                applyWindowBackground(item as OnlineResource)
            }

            override fun onItemUnselected(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Row?
            ) {
                if (state == BannerState.RUNNING) {
                    return
                }
                if (activeBackgroundJob().isActive) {
                    activeBackgroundJob().cancel(null)
                }
                if (trailerController != null) {
                    trailerController!!.hideTrailer()
                }
                // isAnimating stops repeated fade-outs while moving across cards. It is cleared only at
                // the end of applyWindowBackground, after the fade-in.
                if (!AnimUtils.isAnimating) {
                    // The fades run 300 ms from full to zero opacity. applyWindowBackground fades
                    // them back in once its delay has passed.
                    AnimUtils.animateAlpha(backgroundImage, 300, 1f, 0f)
                    AnimUtils.animateAlpha(videoInfoLayout, 300, 1f, 0f)
                    AnimUtils.isAnimating = true
                }
            }
        })
    }

    private fun onRowItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Any?
    ) {
        // The row must be a CardListRow and the item an OnlineResource, or the casts throw.
        val cardListRow = row as CardListRow
        val playbackParams = cardListRow.playbackParams
        val resourceFlow = cardListRow.resourceFlow
        val resource = item as OnlineResource
        val cardFlow = cardListRow.resourceFlow
        val collection: ResourceCollection? = cardListRow.resourceFlow
        // This is the clicked card's position in the row's flow. For example, the third card gives
        // 2. It is -1 if the card is not in the list and null if the row has no flow. The non-null
        // assertions below throw when the row's flow is null.
        val index = collection?.getResourceList()?.indexOf(resource)
        // The position argument is always 0. The card index travels only inside the pushed
        // playback params.
        onCardClicked(resourceFlow!!, resource, 0, playbackParams.push(FromFactory.createCard(cardFlow!!, index)))
    }

    private fun onRowSelected(
        row: ListRow?,
        selected: Boolean
    ) {
        (row as CardListRow).onSelected(lifecycleScope, selected)
    }

    private fun initViewModel(tabSource: String?) {
        homeViewModel = ViewModelProvider(
            this,
            HomeViewModelFactory(
                TVApp.getApp(),
                this
            )
        )
            .get(HomeViewModelV2::class.java)
        // This ViewModel is created with the activity from requireActivity() as its owner. homeViewModel above
        // is owned by this fragment.
        mainViewModel = ViewModelProvider(
            requireActivity(),
            HomeViewModelFactory(
                TVApp.getApp(),
                requireActivity()
            )
        )
            .get(MxMainViewModel::class.java)

        // Runs only while the fragment is at least started. A loaded tab must be a ResourceFlow,
        // or the cast throws. The trailer fragment is created before detail loading starts, so
        // trailerCallback is in place when queues arrive. The view model gets the flow and tab
        // source, then loads the details that resultFlow emits.
        lifecycleScope.launchWhenStarted {
            mainViewModel.getTabById(tabSource.orEmpty()).collect { tabData ->
                when (tabData) {
                    is ContentState.ContentLoading -> {
                        showProgress()
                    }
                    is ContentState.LoadFailed -> {
                        hideProgress()
                        updateErrorVisibility(true)
                    }
                    is ContentState.ContentLoaded -> {
                        continueFlow = tabData.response as ResourceFlow
                        showTrailerFragment()
                        homeViewModel.updateSource(continueFlow, tabSource)
                        homeViewModel.loadTabDetail()
                        hideProgress()
                    }
                    else -> {
                        hideProgress()
                    }
                }
            }
        }
    }

    private fun bindViews(view: View) {
        // Views fetched with requireViewById throw if the layout lacks them. backgroundImage and
        // progressBar use findViewById, may be null, and are only accessed with safe calls.
        rootLayout = view.requireViewById(R.id.rootLayout)
        backgroundImage = view.findViewById(R.id.background_image)
        maskCard = view.requireViewById(R.id.mask_card)
        maskBanner = view.requireViewById(R.id.mask_banner)
        videoInfoLayout = view.requireViewById(R.id.ll_vedio_info)
        titleText = view.requireViewById(R.id.tv_vedio_title)
        seasonText = view.requireViewById(R.id.tv_vedio_season)
        detailText = view.requireViewById(R.id.tv_vedio_detail)
        showInfoText = view.requireViewById(R.id.tv_show_info)
        originalShowLogo = view.requireViewById(R.id.iv_original_show_logo)
        banner = view.requireViewById(R.id.banner)
        headDetailLayout = view.requireViewById(R.id.rl_head_detail)
        titleLogoLayout = view.requireViewById(R.id.ll_title_logo)
        metadataLayout = view.requireViewById(R.id.ll_metedata)
        progressBar = view.findViewById(R.id.progress)
        errorView = view.requireViewById(R.id.errorView)
    }

    private fun bindBanner(resource: OnlineResource) {
        // Binding needs the background image. The resource must be a ResourceFlow, or the cast
        // throws.
        backgroundImage?.let { banner.bind(resource as ResourceFlow, it, fromStack()) }
    }

    /**
     * Rebuilds rowList from scratch for each loaded state. Every card must be a ResourceFlow. The
     * flow with id "Continue Watching" becomes a LocalCardListRow and must also be a FlowWrapper.
     * The adapter receives a copy of the list, so later edits to rowList do not change it.
     */
    private fun buildRows(cardList: List<OnlineResource>) {
        rowList.clear()
        for (item in cardList) {
            val headerItem = HeaderItem(item.getName())
            val resourceFlow = item as ResourceFlow
            val row: CardListRow = if (resourceFlow.getId() == "Continue Watching") {
                val resourceList = resourceFlow.getResourceList()
                LocalCardListRow(
                    headerItem,
                    createRowAdapter(resourceList),
                    resourceFlow as FlowWrapper,
                    fromStack()
                )
            } else {
                CardListRow(
                    headerItem,
                    createRowAdapter(resourceFlow.getResourceList()),
                    resourceFlow,
                    fromStack()
                )
            }
            rowList.add(row)
        }
        rowsAdapter.setItems(rowList.toMutableList(), diffCallback)
    }

    private fun setupObservers() {
        registerObserver()
        attachActivity(requireActivity())
    }

    private fun refreshBannerOnResume() {
        // Skipped on the first resume, when the banner is still being bound by the first load.
        if (firstResume) {
            return
        }
        banner.refreshBanners()
    }

    /**
     * Both collectors run only while the fragment is at least started. If the first adapter row is
     * already a LocalCardListRow, an empty flow removes every local row and a non-empty one
     * updates its items in place. Otherwise a non-empty flow is inserted as a new row at index 0.
     * For example, three recent items with no existing row add one row at the top.
     */
    fun registerContinuePlayFlow() {
        // A continue-watching row is kept only on the "home" tab and never in kids mode; its collectors start once.
        if (tabSource == "home" && !AppInfo.isKidsMode() && !continueRowRegistered) {
            continueRowRegistered = true
            lifecycleScope.launch {
                launch {
                    // Collection stops below STARTED and resumes on return. The sibling launch
                    // re-runs refreshContinueWatch on each start, so the row reflects recent
                    // playback.
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        homeViewModel.cardFlow.collect { flow ->
                            if (rowsAdapter.size() > 0 && rowsAdapter.get(0) is LocalCardListRow) {
                                if (flow.getResourceList().size == 0) {
                                    // rowList is replaced by a filtered copy rather than edited,
                                    // and the adapter then gets its own copy.
                                    rowList = rowList.filter { it !is LocalCardListRow }.toMutableList()
                                    rowsAdapter.setItems(rowList.toMutableList(), diffCallback)
                                    return@collect
                                }
                                val continueRow = rowsAdapter.get(0) as? LocalCardListRow
                                continueRow?.updateItems(flow.getResourceList())
                            } else {
                                if (flow.getResourceList().size == 0) {
                                    return@collect
                                }
                                val headerItem = HeaderItem(flow.getName())
                                val continueRow = LocalCardListRow(
                                    headerItem,
                                    createRowAdapter(flow.getResourceList()),
                                    flow,
                                    fromStack()
                                )
                                rowList.add(0, continueRow)
                                rowsAdapter.setItems(rowList.toMutableList(), diffCallback)
                            }
                        }
                    }
                }
                launch {
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        homeViewModel.refreshContinueWatch()
                    }
                }
            }
        }
    }

    private fun registerObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle and is cancelled when the view is
            // destroyed. A recreated view starts a new collection.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    homeViewModel.resultFlow.collect(contentStateCollector)
                }
            }
        }
    }

    private fun setupFocusListeners() {
        // onFocusSearch may redirect focus between the banner and the row list. A null result
        // leaves the default search in place.
        rootLayout.setOnFocusSearchListener { view, direction ->
            onFocusSearch(view, direction)
        }
        rootLayout.setOnChildFocusListener(object : BrowseFrameLayout.OnChildFocusListener {
            // When focus enters the layout, a visible error view takes it first, then a visible
            // banner. Returning false falls back to the default descendant search.
            override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
                if (errorView.visibility == View.VISIBLE) {
                    errorView.requestFocus()
                    return true
                }
                if (banner.visibility == View.VISIBLE) {
                    banner.requestFocus()
                    return true
                }

                Logger.debug("onRequestFocusInDescendants")
                return false
            }

            override fun onRequestChildFocus(child: View?, focused: View?) {
                Logger.debug("onRequestChildFocus")
            }
        })
        // A page change first resets (onRetry), then reports the new page (onResourceClick); the
        // page coming back into focus is reported as onResourceFocus.
        banner.bannerSelectionListener = object : OnResourceActionListener {
            // Shows the background image again and hides any playing trailer before the new page
            // is reported.
            override fun onRetry() {
                val view = backgroundImage
                if (view != null) {
                    ViewVisibility.show(view)
                }
                if (trailerController != null) {
                    trailerController!!.hideTrailer()
                }
            }

            override fun onResourceClick(resource: OnlineResource, position: Int) {
                Logger.debug("OnPageSelected-->$position")
                showNextBanner(resource)
            }

            override fun onResourceFocus(resource: OnlineResource, position: Int) {
                showNextBanner(resource)
            }
        }
    }

    /**
     * Pressing up while the row list holds focus expands the banner and moves focus to it, but
     * only if the banner has pages. Pressing down while the banner is visible sends focus to the
     * row list. Every other case returns null, so normal search applies.
     */
    private fun onFocusSearch(view: View?, direction: Int): View? {
        if (direction == View.FOCUS_UP) {
            if (containerList.hasFocus() && banner.hasBanners()) {
                expandBanner()
                return banner
            }
        } else if (direction == View.FOCUS_DOWN && banner.visibility == View.VISIBLE) {
            return containerList
        }
        return null
    }

    private fun scheduleBannerRefresh() {
        // Auto-scroll starts 200 ms later, posted on the banner view itself.
        banner.postDelayed(
            {
                startBanner(this@HomeFragmentV2)
            },
            refreshDelayMs.toLong()
        )
    }

    private fun startBanner(fragment: HomeFragmentV2) {
        fragment.banner.startAutoScroll()
    }

    private fun bindResourceDetail(resource: OnlineResource) {
        // The resource must provide posters, or the cast throws. The poster loads into the
        // background image.
        val posters: List<Poster> = (resource as PosterProvider).posterList()
        PosterImages.loadBigPicPoster(activity, posters, backgroundImage, true)
        // For shows, a non-empty logo list replaces the title text with the logo and returns
        // early. Without logos, the name is shown as text. Other types always use text, and
        // episodes show their series title instead of the episode name. Visibility is written only
        // when it changes.
        if (ResourceTypes.isShowType(resource.getType())) {
            if (resource is LogoProvider) {
                if (resource.logoList().isNotEmpty()) {
                    if (titleText.visibility != View.GONE) {
                        titleText.visibility = View.GONE
                    }
                    if (originalShowLogo.visibility != View.VISIBLE) {
                        originalShowLogo.visibility = View.VISIBLE
                    }
                    val logos = resource.logoList()
                    PosterImages.loadOriginalLogo(activity, logos, originalShowLogo)
                    return
                }
            }
            if (originalShowLogo.visibility != View.GONE) {
                originalShowLogo.visibility = View.GONE
            }
            if (titleText.visibility != View.VISIBLE) {
                titleText.visibility = View.VISIBLE
            }
            titleText.setText(resource.getName())
        } else {
            if (titleText.visibility != View.VISIBLE) {
                titleText.visibility = View.VISIBLE
            }
            if (originalShowLogo.visibility != View.GONE) {
                originalShowLogo.visibility = View.GONE
            }
            if (ResourceTypes.isEpisodeType(resource.getType()) || ResourceTypes.isOriginalEpisodeType(
                    resource.getType()
                )
            ) {
                val showName = ResourceUtils.getTvShowTitle(resource)
                titleText.setText(showName)
            } else {
                titleText.setText(resource.getName())
            }
        }
    }

    private fun hideBannerView() {
        // Hides the banner and shrinks the head area to the dimension used when there is no
        // banner.
        banner.visibility = View.GONE
        val layoutParams = headDetailLayout.layoutParams
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.banner_off_height)
        headDetailLayout.layoutParams = layoutParams
    }

    private fun resizeBackgroundView() {
        if (context != null) {
            val context: Context = requireContext()
            // The background is sized from two scaled dimensions. If there is no context, the size
            // is left alone, but the trailer is still marked as not playing.
            val layoutParams = backgroundImage?.layoutParams
            if (layoutParams != null) {
                layoutParams.width = ScreenScaler.getScaledDimension(context, R.dimen.dimens_1250px)
                layoutParams.height = ScreenScaler.getScaledDimension(context, R.dimen.dimens_703px)
            }
            backgroundImage?.layoutParams = layoutParams
        }
        if (trailerController != null) {
            trailerController!!.setPlaying(false)
        }
    }

    private fun applyWindowBackground(resource: OnlineResource) {
        // The 500 ms delay runs under the shared background job. Moving quickly across cards
        // cancels each pending update, so only the card that keeps focus is drawn. The update then
        // switches the head area to card mode, with video info and card mask shown and banner mask
        // hidden. Finally it fills the details and fades back in.
        lifecycleScope.launch(activeBackgroundJob()) {
            delay(backgroundDelayMs)
            if (videoInfoLayout.visibility != View.VISIBLE) {
                videoInfoLayout.visibility = View.VISIBLE
            }
            if (showInfoText.visibility != View.GONE) {
                showInfoText.visibility = View.GONE
            }
            if (maskCard.visibility != View.VISIBLE) {
                maskCard.visibility = View.VISIBLE
            }
            if (maskBanner.visibility != View.GONE) {
                maskBanner.visibility = View.GONE
            }
            if (backgroundImage?.visibility != View.VISIBLE) {
                backgroundImage?.visibility = View.VISIBLE
            }
            resizeBackgroundView()
            bindResourceDetail(resource)
            showTrailer(resource)
            // HomeCard items skip the trailer lookup.
            if (resource !is HomeCard) {
                showNextBanner(resource)
            }
            AnimUtils.animateAlpha(backgroundImage, 300, 0f, 1f)
            AnimUtils.animateAlpha(videoInfoLayout, 300, 0f, 1f)
            // Clearing the flag lets the next unselect fade out again.
            AnimUtils.isAnimating = false
        }
    }

    private fun showTrailerFragment() {
        // Any trailer fragment already in the container is replaced. The controller is taken from
        // the new fragment. commit only schedules the transaction, so the queue listener is set
        // before the fragment runs.
        val trailerFragment = TrailerFragment.newInstance(fromStack())
        trailerController = trailerFragment.trailerAdapter
        childFragmentManager.beginTransaction().replace(R.id.trailerContainer, trailerFragment, "TrailerFragment").commit()
        trailerFragment.queueListener = trailerCallback
    }

    private fun bindShowInfo(
        resource: OnlineResource,
        extraInfo: String?,
        season: String?,
        episode: String?,
        releaseInfo: String?
    ) {
        // Any resource passed here must be a HomeCard, or the cast throws. Movies, music videos
        // and short videos show only their name as the title. Other types show the series title,
        // falling back to the name when it is empty, and put the card name in seasonText. The show
        // info line is built from season, episode and extra info.
        val homeCard = resource as HomeCard
        val resourceType: ResourceType = homeCard.getType()
        val text: String = when {
            ResourceTypes.isMovieType(resourceType) || ResourceTypes.isOriginalMovieType(resourceType) -> {
                homeCard.getName()
            }

            ResourceTypes.isMusicVideo(resourceType) || ResourceTypes.isShortVideoType(resourceType) -> {
                homeCard.getName()
            }

            else -> {
                showInfoText.visibility = View.VISIBLE
                val showName = if (TextUtils.isEmpty(homeCard.getTvShowTitle())) {
                    homeCard.getName()
                } else {
                    homeCard.getTvShowTitle()
                }
                seasonText.setText(homeCard.getName())
                val builder = StringBuilder()
                // For example, season "2", episode "5" and extra info "10 min" give "S2E5 • 10
                // min". The bullet part is omitted when the extra info is empty.
                builder.append("S")
                builder.append(season)
                builder.append("E")
                builder.append(episode)
                if (!TextUtils.isEmpty(extraInfo)) {
                    builder.append(" • ")
                    builder.append(extraInfo)
                }
                showInfoText.setText(builder.toString())
                showName
            }
        }
        titleText.setText(text)
        val duration = homeCard.getDuration()
        // The calculation uses integer division, so partial minutes are dropped. For example, a
        // duration of 3,600,000 ms watched to 1,500,000 ms gives 2,100 seconds, which is 35
        // minutes.
        val minutesRemaining = ((duration - homeCard.getWatchAt()) / 1000) / 60
        // The difference goes negative only when the watch position is more than a minute past the
        // duration. In that case the whole duration, in minutes, is shown instead.
        val remainingTime = if (minutesRemaining < 0) (duration / 1000) / 60 else minutesRemaining
        val context = context
        if (context != null) {
            detailText.setText(context.getString(R.string.minutes_remaining, remainingTime.toString()))
        }
        // Below API 23 only the deprecated overload that takes a Context exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            detailText.setTextAppearance(context, R.style.MxFontRegular)
        } else {
            detailText.setTextAppearance(R.style.MxFontRegular)
        }
    }

    private fun releaseTrailer() {
        // The same cleanup runs on onStop. Pending background and trailer coroutines are
        // cancelled, and the background image is left visible.
        if (activeBackgroundJob().isActive) {
            activeBackgroundJob().cancel(null)
        }
        if (trailerController != null) {
            trailerController!!.hideTrailer()
        }
        val view = backgroundImage
        if (view != null) {
            ViewVisibility.show(view)
        }
    }

    /**
     * Each row gets its own adapter built from the card presenter selector. parentFragment must be a
     * HomeRowsView, or the cast throws.
     */
    private fun createRowAdapter(resourceList: List<OnlineResource>): ObjectAdapter {
        val adapter = ArrayObjectAdapter((parentFragment as HomeRowsView).cardPresenterSelector)
        // Inserting at index 0 into the empty adapter keeps the list's order.
        adapter.addAll(0, resourceList)
        return adapter
    }

    private fun collapseBanner() {
        // Does nothing when the banner has no pages. A visible banner is collapsed by animating
        // the head height down while the banner hides. While the hide runs, the state is RUNNING,
        // the background fades and auto-scroll pauses. At the end the banner is gone and its focus
        // is cleared.
        if (!banner.hasBanners()) {
            return
        }
        if (trailerController != null) {
            trailerController!!.hideTrailer()
        }

        if (banner.visibility == View.VISIBLE) {
            // Stops any fade-out already running on the background image before the hide starts
            // its own fade.
            AnimUtils.cancelFadeOut(backgroundImage)
            AnimUtils.animateBannerHeight(
                false, {
                    onCollapseHeightChanged(this@HomeFragmentV2, it)
                }
            )
            AnimUtils.hideBanner(banner, object : AnimUtils.ShowHideListener {
                override fun onStart() {
                    AnimUtils.animateAlpha(backgroundImage, 300, 1f, 0f)
                    state = BannerState.RUNNING

                    if (banner.hasBanners()) {
                        banner.pauseAutoScroll()
                    }
                }

                override fun onEnd() {
                    state = BannerState.STOP
                    banner.visibility = View.GONE
                    banner.clearFocus()
                }
            })
        }
    }

    private fun onCollapseHeightChanged(
        homeFragmentV2: HomeFragmentV2,
        valueAnimator: ValueAnimator
    ) {
        // The animator must produce Int values, and the head layout must use RelativeLayout
        // params, or the casts throw. Reassigning the params makes the layout apply the new
        // height.
        val height = valueAnimator.animatedValue as Int
        val layoutParams = (homeFragmentV2.headDetailLayout.layoutParams) as RelativeLayout.LayoutParams
        layoutParams.height = height
        homeFragmentV2.headDetailLayout.layoutParams = layoutParams
    }

    private fun showNextBanner(resource: OnlineResource) {
        // Resources that are ParamsProvider, or that do not support trailers, are only logged.
        // Others ask the controller for a trailer keyed by type name and id, shown over the
        // background image. Both the controller and the image are needed.
        if ((resource !is ParamsProvider)
            && ResourceTypes.supportsTrailer(resource)
        ) {
            val image = backgroundImage
            if (trailerController != null && image != null) {
                trailerController!!.bindImage(
                    TrailerRequest(resource.getType().typeName(), resource.getId()),
                    image
                )
            }
        } else {
            Logger.debug("Show Next Banner")
        }
    }

    // Replaces the background job once it has been cancelled
    private fun activeBackgroundJob(): Job {
        // A cancelled job cannot start new children, so a coroutine launched under it would be
        // cancelled at once. Swapping in a new job keeps later launches working after a cancel.
        if (backgroundJob.isCancelled) {
            backgroundJob = SupervisorJob(null)
        }
        return backgroundJob
    }

    private fun setupErrorView(errorView: ErrorView) {
        // The right button acts only in kids mode, where it opens the PIN dialog and logs the
        // switch-off. The left button on a kids-age error opens the age dialog in kids mode and
        // otherwise retries. Network and generic errors always retry by hiding the error, showing
        // progress and loading again. Any other error type does nothing.
        errorView.actionListener = object : ErrorView.ActionListener {
            override fun onRightClick(errorType: ErrorView.ErrorType?) {
                if (AppInfo.isKidsMode()) {
                    showPinInputDialog(3)
                    AnalyticsEvents.sendKidsModeSwitchClicked("off")
                }
            }

            override fun onLeftClick(errorType: ErrorView.ErrorType?) {
                when {
                    errorType === ErrorView.ErrorType.KIDS_MODE_AGE -> {
                        if (AppInfo.isKidsMode()) {
                            showAgeSelectDialog(2)
                        } else {
                            ViewVisibility.hide(errorView)
                            showProgress()
                            homeViewModel.loadNext()
                        }
                    }

                    errorType === ErrorView.ErrorType.NETWORK || errorType === ErrorView.ErrorType.SOMETHING_WENT_WRONG -> {
                        ViewVisibility.hide(errorView)
                        showProgress()
                        homeViewModel.loadNext()
                    }
                }
            }
        }
    }

    private fun setupRowAlignment() {
        // Rows align by their top edge to a key line offset a fixed dimension from the window's
        // low edge. The key line is preferred over the low edge, and the key interceptor is
        // attached here.
        containerList.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
        val offset = resources.getDimensionPixelSize(R.dimen.dp43)
        containerList.setWindowAlignmentOffset(offset)
        containerList.setWindowAlignmentOffsetPercent(0.0f)
        containerList.setItemAlignmentOffsetPercent(0.0f)
        containerList.setWindowAlignmentPreferKeyLineOverLowEdge(true)
        containerList.setOnKeyInterceptListener(keyInterceptor)
    }

    private fun showTrailer(resource: OnlineResource) {
        // Fills the metadata texts for the card. seasonText first gets the meta text. For HomeCard
        // items, bindShowInfo then sets the title, the remaining time and, for episodic types, the
        // season line. Other resources show their description in detailText.
        seasonText.setText(MetaTextBuilder.buildMetaText(resource, false))
        if (resource is HomeCard) {
            val season = ResourceUtils.getSeasonText(resource)
            val episode = ResourceUtils.getEpisodeCountText(resource)
            bindShowInfo(
                resource,
                ResourceUtils.getWatchAtText(resource),
                season,
                episode,
                ResourceUtils.getPublishTimeText(resource)
            )
        } else {
            detailText.setText(ResourceUtils.getDescription(resource))
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                detailText.setTextAppearance(context, R.style.MxFontRegular)
            } else {
                detailText.setTextAppearance(R.style.MxFontRegular)
            }
        }
    }

    private fun expandBanner() {
        // Ignored while an animation is running. Pending background work is cancelled. The banner
        // is made visible and animated in while the head grows. When it finishes, the banner mask
        // replaces the card mask, the trailer is marked playing, the background is fully opaque
        // and the state returns to STOP.
        if (state == BannerState.RUNNING) {
            return
        }
        if (activeBackgroundJob().isActive) {
            activeBackgroundJob().cancel(null)
        }
        banner.visibility = View.VISIBLE
        videoInfoLayout.visibility = View.INVISIBLE
        AnimUtils.animateBannerHeight(
            true, {
                onExpandHeightChanged(this@HomeFragmentV2, it)
            }
        )
        AnimUtils.showBanner(banner, object : AnimUtils.ShowHideListener {
            override fun onStart() {
                state = BannerState.RUNNING
            }

            override fun onEnd() {
                videoInfoLayout.visibility = View.INVISIBLE
                maskBanner.visibility = View.VISIBLE
                maskCard.visibility = View.GONE
                if (trailerController != null) {
                    trailerController!!.setPlaying(true)
                }
                backgroundImage?.visibility = View.VISIBLE
                backgroundImage?.alpha = 1.0f
                state = BannerState.STOP
            }
        })
    }

    private fun onExpandHeightChanged(
        homeFragmentV2: HomeFragmentV2,
        valueAnimator: ValueAnimator
    ) {
        // Applies each animated height to the head layout. It has the same cast requirements as
        // onCollapseHeightChanged.
        val height = valueAnimator.animatedValue as Int
        val layoutParams = (homeFragmentV2.headDetailLayout.layoutParams) as RelativeLayout.LayoutParams
        layoutParams.height = height
        homeFragmentV2.headDetailLayout.layoutParams = layoutParams
    }

    private fun updateErrorVisibility(isVisible: Boolean) {
        // In kids mode the kids error is shown, otherwise the generic one. False only hides the
        // error view.
        if (isVisible) {
            val errorType = if (AppInfo.isKidsMode()) {
                ErrorViews.kidsModeError()
            } else {
                ErrorViews.somethingWentWrong()
            }
            errorView.showInfo(errorType)
        } else {
            ViewVisibility.hide(errorView)
        }
    }

    fun hideProgress() {
        // The progress bar is optional in the layout, so both progress methods use safe calls.
        progressBar?.visibility = View.GONE
    }

    fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Tracks whether a banner show or hide animation is running (RUNNING) or not (STOP).
     */
    enum class BannerState {
        RUNNING, STOP;
    }

    override fun openResource(resource: OnlineResource, position: Int, playbackParams: PlaybackParams) {
        // All three ResourceOpenerApi members forward to the same delegate.
        delegate.openResource(resource, position, playbackParams)
    }

    fun onCardClicked(rootFlow: OnlineResource, resource: OnlineResource, position: Int, playbackParams: PlaybackParams) {
        delegate.playResource(rootFlow, resource, position, playbackParams)
    }

    override fun attachActivity(activity: Activity) {
        delegate.attachActivity(activity)
    }
}
