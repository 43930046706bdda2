/*
 * Builds a leanback details screen with an overview row of actions and, when available, one row of
 * related cards, all driven by two view models. onCreate obtains an activity-scoped
 * PlayerActivityVM and a fragment-scoped DetailViewModel. onViewCreated combines the player's load
 * state with its position updates and passes successful loads to DetailViewModel.initWithData; the
 * model's state and events flows then call bindUiState and updateWatchlistAction. Both of these
 * store the latest Success in uiState, which the click handlers, the autoplay timeout and
 * createBinding read later. Card clicks and ResourceOpenerApi calls go to a ResourceOpener
 * delegate that is attached to the activity at the end of onViewCreated.
 */
package detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import app.skip.EpisodeFragment
import app.skip.PlayerActivityVM
import app.analytics2.AnalyticsEvents
import app.media.info.ResourceTypes
import app.tracking.FromFactory
import app.tracking.PlaybackParams
import app.home.ResourceOpener
import app.home.ResourceOpenerApi
import app.home.rows.CardListRow
import app.util3.ResourceUtils
import app.resource2.VideoResource
import tv.home.cards.CardPresenterSelector
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.detail.ReadMoreActivity
import com.torvonex.videoplayer.tv.home.model.bean.next.MoreStyleResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * A wrapper fragment for leanback details screens.
 * It shows a detailed view of video and its metadata plus related videos.
 */
class DetailFragment : BaseDetailsFragment(), ResourceOpenerApi {
    /**
     * The two strings serve as notifyItemRangeChanged payloads, so the overview row can tell a
     * play-label refresh apart from a watchlist refresh; the getters expose them to other classes.
     */
    companion object {
        private val ACTION_UPDATE_WATCHLIST = "ACTION_UPDATE_WATCHLIST"
        private val ACTION_UPDATE_PLAY_ACTION = "ACTION_UPDATE_PLAY_ACTION"

        val actionUpdateWatchlist get() = ACTION_UPDATE_WATCHLIST

        val actionUpdatePlayAction get() = ACTION_UPDATE_PLAY_ACTION

        /**
         * An empty arguments Bundle is set so that requireArguments in onCreate does not throw.
         */
        fun newInstance() = DetailFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Holds the latest Success state and stays null until the first emission from either flow.
     */
    private var uiState: DetailViewModel.UiState.Success? = null
    /**
     * Stays null until the first bindUiState call builds it; once it is non-null, later
     * bindUiState calls only update the existing rows.
     */
    private var rowsAdapter: ArrayObjectAdapter? = null
    private lateinit var viewModel: DetailViewModel
    private lateinit var detailsViewModel: PlayerActivityVM

    private val delegate = ResourceOpener()

    /**
     * Starts at -1, is passed into the DetailRow, and is written back through the row's callback.
     */
    private var selectedIndex = -1

    /**
     * Builds the actions in a fixed order: play first, then seasons/episodes for TV types, then
     * watchlist unless kids mode is on. For example, a movie in kids mode gets one action, and a
     * TV show outside kids mode gets three.
     */
    private fun buildActionList(uiState: DetailViewModel.UiState.Success): MutableList<DetailAction> {
        var res: ResourceType?
        val actionList: ArrayList<DetailAction> = java.util.ArrayList<DetailAction>()

        actionList.add(
            buildPlayAction(
                uiState,
                uiState.detailModelBase.currentResource
            )
        )

        // The type comes from selfProfile and is null when no profile is present.
        res = uiState.detailModelBase.selfProfile?.type
        if (ResourceTypes.isTvEpisode(res) || ResourceTypes.isTvSeason(
                res
            ) || ResourceTypes.isTvShow(res)
            || ResourceTypes.isOriginalTvShow(res)
        ) {
            actionList.add(
                DetailAction(
                    R.id.action_season_episodes.toLong(),
                    getString(R.string.seasons_episodes), null,
                    ContextCompat.getDrawable(requireContext(), R.drawable.icon_episodes)
                )
            )
        }

        // In kids mode no watchlist action exists, so updateWatchlistAction later finds nothing to
        // replace.
        if (!uiState.isKidsMode) {
            if (uiState.isAddedToWatchlist) {
                actionList.add(
                    DetailAction(
                        R.id.action_add_to_watchlist.toLong(),
                        getString(R.string.remove_from_watchlist),
                        null,
                        ContextCompat.getDrawable(requireContext(), R.drawable.icon_added)
                    )
                )
            } else {
                actionList.add(
                    DetailAction(
                        R.id.action_add_to_watchlist.toLong(),
                        getString(R.string.add_to_watchlist),
                        null,
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_watchlist_add_54)
                    )
                )

            }

        }

        return actionList
    }

    /**
     * Chooses the resource reported to analytics by falling back in order: the initial video, the
     * current resource's tvShow, the container, and then the current resource. The source name and
     * type come from the first fromStack entry, or empty strings when there is none. The reported
     * type is "card" unless the source type is exactly "banner".
     */
    private fun onActionClicked(id: Long) {
        var res: OnlineResource? = uiState?.initState?.video
        if (res == null) res = uiState?.detailModelBase?.currentResource?.tvShow
        if (res == null) res = uiState?.initState?.container
        if (res == null) res = uiState?.detailModelBase?.currentResource
        //top banner分析
        val sourceId: String = uiState?.initState?.fromStack?.firstOrNull()?.name ?: ""
        val sourceType: String = uiState?.initState?.fromStack?.firstOrNull()?.type ?: ""
        val resourceId: String? = res?.id
        val resourceTitle: String? = res?.type?.typeName()
        when (id.toInt()) {
            // Playback is not started here; the host activity is told through DetailPlayHost, so
            // the hosting activity must implement it or the cast throws.
            R.id.action_play -> {
                (requireActivity() as DetailPlayHost).setPlayFromDetail(true)
                AnalyticsEvents.sendItemSelected(resourceId,resourceTitle, "play", sourceId, if (sourceType != "banner") "card" else sourceType)
            }
            R.id.action_season_episodes -> {
                // The episode list replaces the content of R.id.container and is added to the back
                // stack, so pressing back returns to this screen.
                val episodeFragment = EpisodeFragment.newInstance(binding)
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container, episodeFragment, "EpisodeFragment")
                    .addToBackStack("EpisodeFragment").commit()
                AnalyticsEvents.sendItemSelected(resourceId,resourceTitle, "season", sourceId, if (sourceType != "banner") "card" else sourceType)
            }
            R.id.action_add_to_watchlist -> {
                // Returns with no analytics event if no state has arrived yet.
                viewModel.onAddToWatchListClicked(uiState ?: return)
                AnalyticsEvents.sendItemSelected(resourceId,resourceTitle, "add_to_watchlist", sourceId, if (sourceType != "banner") "card" else sourceType)

            }
        }
    }

    /**
     * Does nothing unless both url and type are non-null; the current from-stack binding is put
     * into the intent along with them.
     */
    private fun openReadMore(url: String?, type: String?) {
        if (url == null) return
        if (type == null) return
        val intent = Intent(context, ReadMoreActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("url", url)
        FromFactory.putListInIntent(intent, binding)
        startActivity(intent)
    }

    /**
     * Chooses the label as follows. Movies get resume_movie or play_movie. Other types get resume
     * with season and episode numbers when continuing, or play_full_episodes otherwise. For
     * example, continuing season 2 episode 5 formats resume with "2" and "5". If a non-movie is
     * continuing but currentResource is null, the default play_movie label stays.
     */
    private fun buildPlayAction(
        uiState: DetailViewModel.UiState.Success,
        tvShow: VideoResource?
    ): DetailAction {
        val resType = uiState.detailModelBase.selfProfile?.type
        var buttonName = getString(R.string.play_movie)

        if (ResourceTypes.isMovieVideo(resType)) {
            buttonName =
                if (uiState.isContinueWatch) getString(
                    R.string.resume_movie
                ) else getString(R.string.play_movie)
        } else {
            // Both callers pass currentResource as tvShow, so the null check on show also guards
            // the tvShow!! dereference.
            if (uiState.isContinueWatch) {
                val show = uiState.detailModelBase.currentResource
                if (show != null) {
                    buttonName = getString(
                        R.string.resume,
                        tvShow!!.seasonNum.toString(),
                        tvShow.episodeNum.toString()
                    )
                }
            } else {
                buttonName = getString(R.string.play_full_episodes)
            }
        }
        val playAction = DetailAction(
            R.id.action_play.toLong(),
            buttonName, null, ContextCompat.getDrawable(requireContext(), R.drawable.icon_play)
        )
        return playAction
    }

    /**
     * On the first call, builds the presenters, the detail row, an optional card row and the grid
     * adapter. On later calls it only rebuilds the play action. The autoplay check runs after
     * either path.
     */
    private fun bindUiState(uiState: DetailViewModel.UiState.Success) {
        this.uiState = uiState
        if (rowsAdapter == null) {
            val rowPresenter = DetailRowPresenter()
            rowPresenter.setShadowEnabled(false)

            val selector = ClassPresenterSelector()
            selector.addClassPresenter(DetailRow::class.java, DetailOverviewPresenter(requireContext()))
            selector.addClassPresenter(CardListRow::class.java, rowPresenter)
            rowsAdapter = ArrayObjectAdapter(selector)
            val actionList: MutableList<DetailAction> = buildActionList(uiState)
            val res = uiState.detailModelBase.selfProfile
            // Movies and continue-watching states build the detail row from selfProfile.
            if (ResourceTypes.isMovieVideo(res?.type) || uiState.isContinueWatch) {
                rowsAdapter!!.add(
                    if (res != null) {
                        DetailRow(res, actionList, FromFactory.fromIntent(requireActivity().intent), selectedIndex) { selectedIndex = it }
                    } else null
                )
            } else {
                // Otherwise the row shows the initial video or the current tvShow. If both are
                // null, the method returns before the grid adapter is assigned and before the
                // autoplay check, but rowsAdapter is already set, so later calls take the update
                // branch.
                val episodeRes = uiState.initState.video ?: uiState.detailModelBase.currentResource?.tvShow
                //detailRow
                val tvRow: DetailRow = DetailRow(episodeRes ?: return, actionList, FromFactory.fromIntent(requireActivity().intent), selectedIndex) { selectedIndex = it }
                rowsAdapter!!.add(tvRow)
            }
            val cardAdapter = ArrayObjectAdapter(CardPresenterSelector(requireContext()))
            //获取flow
            val resourceFlow = uiState.detailModelBase.resources.firstOrNull {
                it is MoreStyleResourceFlow && ResourceTypes.isNormalOrQueueCard(it.type)
            }
            if (resourceFlow is ResourceFlow) {
                cardAdapter.addAll(0, resourceFlow.resourceList)
                val header = resourceFlow.name
                val headerItem = HeaderItem(header)
                rowsAdapter?.add(
                    CardListRow(
                        headerItem, cardAdapter, resourceFlow,
                        binding
                    )
                )

            }

            verticalGridView.setVerticalSpacing(
                requireContext().resources.getDimensionPixelSize(
                    R.dimen.lb_rows_vertical_spacing
                )
            )
            adapter = rowsAdapter
        }else {
            // Update mode assumes row 0 is the detail row; the safe cast yields null and skips the
            // update otherwise.
            val detailRow: DetailRow? = rowsAdapter?.get(0) as? DetailRow

            if (detailRow != null) {
                val actionList: MutableList<DetailAction> = detailRow.getActionList()
                var playPosition: Int = -1
                for ((index, item) in actionList.withIndex()) {
                    if (item.id == R.id.action_play.toLong()) {
                        playPosition = index
                        break
                    }
                }
                //存在原' 开始' 选项，才进行替换更改
                if (playPosition > -1) {
                    // The label is rebuilt from the new state, for example switching from play to
                    // resume once watch progress exists.
                    val detailAction: DetailAction = buildPlayAction(
                        uiState,
                        uiState.detailModelBase.currentResource
                    )
                    // Removing and reinserting at the same index keeps the action order, and the
                    // payload limits the rebind to row 0.
                    actionList.removeAt(playPosition)
                    actionList.add(playPosition, detailAction)
                    rowsAdapter?.notifyItemRangeChanged(
                        0,
                        1,
                        ACTION_UPDATE_PLAY_ACTION
                    )
                }
            }
        }
        // Autoplay runs only when the target page is "detail" or "bannerDetail". The flag is
        // cleared on the shared initState, so later state emissions do not trigger it again.
        if (uiState.initState.autoPlay
            && (uiState.initState.targetPage == "detail"
                    || uiState.initState.targetPage == "bannerDetail")
        ) {
            // 只触发一次自动播放
            uiState.initState.autoPlay=false
            viewModel.autoPlay()
        }

    }

    /**
     * Called for each item from the events flow. It finds the watchlist action in row 0 and swaps
     * its label and icon to match isAddedToWatchlist; playPosition here holds the watchlist
     * action's index.
     */
    private fun updateWatchlistAction(uiState: DetailViewModel.UiState.Success) {
        this.uiState = uiState
        val detailRow: DetailRow? = rowsAdapter?.get(0) as? DetailRow
        if (detailRow != null) {
            val actionList: MutableList<DetailAction> = detailRow.getActionList()
            var playPosition: Int = -1
            for ((index, item) in actionList.withIndex()) {
                if (item.id == R.id.action_add_to_watchlist.toLong()) {
                    playPosition = index
                    break
                }
            }
            if (playPosition > -1) {
                var detailAction: DetailAction = if (uiState.isAddedToWatchlist) {
                    DetailAction(R.id.action_add_to_watchlist.toLong(), getString(R.string.remove_from_watchlist), null, ContextCompat.getDrawable(requireContext(), R.drawable.icon_added))
                } else {
                    DetailAction(R.id.action_add_to_watchlist.toLong(), getString(R.string.add_to_watchlist), null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_watchlist_add_54))
                }
                actionList.removeAt(playPosition)
                actionList.add(playPosition, detailAction)
                rowsAdapter?.notifyItemRangeChanged(
                    0,
                    1,
                    ACTION_UPDATE_WATCHLIST
                )
            }
        }
    }

    /**
     * Both loading hooks are empty, so the loading-state calls below have no visible effect.
     */
    private fun hideLoading() {
    }

    private fun showLoading() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 修改垂直布局边距
        val gridView = verticalGridView
        val layoutParams = gridView.layoutParams as? FrameLayout.LayoutParams
        if (layoutParams != null) {
            val margin = requireContext().resources.getDimensionPixelSize(
                R.dimen.lb_banner_ml
            )
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            layoutParams.topMargin = requireContext().resources.getDimensionPixelSize(
                R.dimen.common_dimens_60dp
            )
        }
        gridView.layoutParams = layoutParams
        // Any key press cancels a pending autoplay; returning false lets the key continue through
        // normal handling.
        gridView.setOnKeyInterceptListener { _ ->
            viewModel.cancelAutoPlay()
            return@setOnKeyInterceptListener false
        }

        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            if (item is DetailAction) {
                // An action with id 101 opens the read-more page for the row's resource instead of
                // going through onActionClicked.
                if (item.id == 101L) {
                    val detailRow = row as DetailRow
                    val resource = detailRow.resource
                    val url = ResourceUtils.getDetailUrl(resource)
                    val resType = resource.type
                    openReadMore(url, resType.typeName())
                } else onActionClicked(item.id)
            } else if (item is OnlineResource) {
                // For a card click, indexOf gives the card's position in the flow, or -1 if it is
                // absent, and this is recorded in the pushed from-stack; the 0 index argument is
                // not used by notifyItemSelected.
                val cardRow = row as CardListRow
                val params = cardRow.playbackParams
                val flow = cardRow.resourceFlow
                val clicked = item
                val index = cardRow.resourceFlow?.resourceList?.indexOf(item)
                notifyItemSelected(
                    flow, clicked, 0, params.push(FromFactory.createCard(cardRow.resourceFlow!!, index))
                )
            }
        }
        // Any newly selected card row is told it was selected, using the fragment's lifecycle
        // scope.
        setOnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            (row as? CardListRow)?.onSelected(lifecycleScope, true)
        }
        // UI state observer
        lifecycleScope.launch {
            // This collector restarts each time the view reaches STARTED; every emission must be a
            // Success or the cast throws.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect {
                    bindUiState(it as DetailViewModel.UiState.Success)
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect {
                    updateWatchlistAction(it as DetailViewModel.UiState.Success)
                }
            }
        }
        // load state of the player together with its playback state
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine emits only after both flows have produced a value, and then again on
                // each emission from either flow.
                combine(detailsViewModel.loadingState, detailsViewModel.onPositionUpdate) { loadState, playbackState ->
                    Pair(loadState, playbackState)
                }.collect { states ->
                    val loadState = states.first
                    val playbackState = states.second
                    if (loadState == PlayerActivityVM.LoadState.Idle) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                    when (loadState) {
                        is PlayerActivityVM.LoadState.Idle -> showLoading()
                        is PlayerActivityVM.LoadState.ContentLoadedSuccess -> {
                            // Passing the loaded data to DetailViewModel is what leads to the
                            // state emissions handled by bindUiState.
                            viewModel.initWithData(loadState, playbackState)
                            val resource = loadState.initState.video
                                ?: loadState.dataModel.currentResource?.tvShow
                                ?: loadState.initState.container
                                ?: loadState.dataModel.currentResource
                            AnalyticsEvents.sendDetailLoaded(resource?.id)
                        }
                        is PlayerActivityVM.LoadState.LoadError -> {
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        // play request from the detail view model
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // A true value clears the autoplay flag and asks the host activity to play, following
            // the same path as the play button.
            viewModel.autoPlayTimeout.collect {
                if (it) {
                    uiState?.initState?.autoPlay = false
                    (requireActivity() as DetailPlayHost).setPlayFromDetail(true)
                }
            }
        }

        // The delegate is attached after the listeners are set, so card clicks can open resources
        // through the activity.
        this.attachActivity(this.requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This view model is scoped to the activity and therefore shared with it; it is created
        // from the intent extras, or from an empty Bundle when there are none.
        detailsViewModel = ViewModelProvider(requireActivity(), PlayerActivityVM.create(requireActivity(), requireActivity().intent.extras
                ?: Bundle())).get(PlayerActivityVM::class.java)
        // The detail view model is scoped to this fragment and built from the application, this
        // fragment and its arguments.
        this.viewModel = ViewModelProvider(this, DetailViewModel.create(requireActivity().application, this, requireArguments())).get(DetailViewModel::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        super.onCreateView(inflater, container, savedInstanceState)


    /**
     * Must only be called after a state has arrived, since a null uiState throws here. It uses the
     * initial video, falls back to the container, and yields null when both are missing.
     */
    override fun createBinding() =
        uiState?.initState!!.let { it.video ?: it.container }?.let { FromFactory.createDetail(it) }

    /**
     * The index argument is ignored; only the flow, the resource and the params reach openFlow.
     */
    fun notifyItemSelected(flow: OnlineResource?, resource: OnlineResource, index: Int, params: PlaybackParams) =
        delegate.openFlow(flow, resource, params)

    override fun openResource(resource: OnlineResource, index: Int, params: PlaybackParams) =
        delegate.openResource(resource, index, params)

    override fun attachActivity(activity: Activity) = delegate.attachActivity(activity)

    /**
     * Zeroes all padding on each row view and the start padding of its header, keeping the
     * header's other paddings.
     */
    private class DetailRowPresenter : ListRowPresenter() {

        override fun initializeRowViewHolder(holder: RowPresenter.ViewHolder) {
            super.initializeRowViewHolder(holder)
            val rowView = holder.view
            rowView.setPadding(0, 0, 0, 0)

            holder.headerViewHolder?.view?.let { it.setPaddingRelative(0, it.paddingTop, it.paddingEnd, it.paddingBottom) }
        }
    }
}
