/*
 * Shows the results of a filtered search as a vertical list of resource rows, with a background
 * poster and a details panel for the focused card. onCreate reads the filter item and query name
 * from arguments, gets a view model scoped to the enclosing SearchFragment, and observes its
 * results and errors. Once the view exists, it collects the view model's UI state to switch the
 * progress bar, the error view and the list. Each list update appends a footer holder before it
 * reaches the adapter. A Handler shared by the focus callbacks posts delayed details updates and
 * is cleared on pause.
 */
package app.search

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.HomeActivity
import com.torvonex.videoplayer.tv.home.model.bean.next.EmptyHolder
import com.torvonex.videoplayer.tv.home.model.bean.next.MoreStyleResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.view.FocusLinearLayoutManager
import com.torvonex.videoplayer.tv.home.view.VerticalRecyclerview
import com.torvonex.videoplayer.tv.homev2.ErrorView
import com.torvonex.videoplayer.tv.homev2.ErrorView.ActionListener as ErrorActionListener
import com.torvonex.videoplayer.tv.homev2.ErrorView.ErrorType
import com.torvonex.videoplayer.tv.homev2.ui.ErrorViews
import com.torvonex.videoplayer.tv.retry.RetryActivity
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect

import me.drakeet.multitype.ClassLinker
import me.drakeet.multitype.MultiTypeAdapter

import app.analytics2.AnalyticsEvents
import app.base.BaseFragment2
import app.flow.CardBinder
import app.flow.FooterBinder
import app.flow.ResourceActionListener
import app.flow.ResourceFlowBinder
import app.flow.RefreshFlowSource
import app.glide.ScreenScaler
import app.home.ViewVisibility
import app.media.info.ResourceTypes
import app.media.info.ServiceException
import app.navigation.BackPressListener
import app.resource2.LogoProvider
import app.resource2.PosterProvider
import app.search2.SearchFilteredResultViewModel
import app.search2.SearchFilteredResultViewModelImpl
import app.search2.SearchFilteredResultViewModelImpl.FilteredResultState
import app.tracking.PlaybackParams
import app.util3.AnimUtils
import app.util3.MetaTextBuilder
import util.crypto.NetworkUtil
import app.util3.PosterImages
import app.util3.ResourceUtils
import app.widget.RecyclerScrollListener

/**
 * Serves as the load-more listener of its own recycler view and as the action listener for every
 * card. View fields are filled in onCreateView and are always read through safe calls or `!!`.
 */
class SearchFilteredResultFragment : BaseFragment2(), RecyclerScrollListener,
    ResourceActionListener<OnlineResource> {
    private var titleView: TextView? = null
    private var seasonView: TextView? = null
    private var detailView: TextView? = null
    private var showInfoView: TextView? = null
    /**
     * The flow whose rows are shown. It is set from a ResourceLoaded state that matches
     * filterItem, and it must be non-null before setupResults runs, because that method uses `!!`.
     */
    private var resourceFlow: ResourceFlow? = null
    private var adapter: MultiTypeAdapter? = null
    private var rootLayout: RelativeLayout? = null
    private var logoView: ImageView? = null
    /**
     * One Handler, created in onCreate, is shared by scheduleItemFocus, onItemFocusLost and
     * onPause. removeCallbacksAndMessages(null) drops every pending details update at once.
     */
    private var handler: Handler? = null
    private var progressBar: ProgressBar? = null

    /**
     * Obtained from a SearchFragment's ViewModelProvider, so this fragment shares the instance
     * with that fragment, and the instance outlives it.
     */
    private var viewModel: SearchFilteredResultViewModel? = null
    private var queryName: String? = null
    private var backButton: TextView? = null

    /**
     * The filter passed in arguments. Besides starting searches, it is compared against loaded
     * responses so that results for another filter are not shown.
     */
    private var filterItem: SearchFilterItem? = null
    private var errorView: ErrorView? = null
    private var recyclerView: VerticalRecyclerview? = null
    private var backgroundImage: ImageView? = null
    private var maskCard: ImageView? = null
    private var homeActivity: HomeActivity? = null
    private var videoInfoLayout: LinearLayout? = null
    /**
     * The current adapter list. Once setupResults or a results update has set it, it always ends
     * with an EmptyHolder footer.
     */
    private var items: List<Any?> = ArrayList()

    private fun setErrorListener(errorView: ErrorView) {
        // For network and generic errors, the left action retries the search with the same filter.
        // Any other type, including null and content-not-available, leaves the screen through
        // goBack.
        errorView.actionListener = object : ErrorActionListener {
            override fun onLeftClick(errorType: ErrorType?) {
                when (errorType) {
                    ErrorType.NETWORK -> filterItem?.let { viewModel?.startFilteredSearch(it) }
                    ErrorType.SOMETHING_WENT_WRONG -> filterItem?.let { viewModel?.startFilteredSearch(it) }
                    else -> goBack()
                }
            }

            override fun onRightClick(errorType: ErrorType?) {
            }
        }
    }

    private fun bindResourceInfo(onlineResource: OnlineResource) {
        val infoText = MetaTextBuilder.buildMetaText(onlineResource, false)
        seasonView?.text = infoText
        detailView?.text = ResourceUtils.getDescription(onlineResource)
        detailView?.setTextAppearance(context, R.style.MxFontRegular)
    }

    private fun showErrorType(errorType: ErrorType) {
        // Only the network and content-not-available types get their own info. Every other type
        // falls back to the something-went-wrong info.
        val errorInfo = when (errorType) {
            ErrorType.NETWORK -> ErrorViews.networkError()
            ErrorType.CONTENT_NOT_AVAILABLE -> ErrorViews.contentNotAvailable()
            else -> ErrorViews.somethingWentWrong()
        }
        errorView?.showInfo(errorInfo)
        // Lets the error view's buttons take focus, then moves focus there so remote navigation
        // lands on the error actions. The back button stays hidden until hideError restores it.
        errorView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        errorView?.requestFocus()
        backButton?.visibility = View.GONE
    }


    private fun showProgress() {
        // Only changes a GONE bar. An INVISIBLE bar is left as it is, and hideProgress likewise
        // only acts on VISIBLE.
        if (progressBar?.visibility == View.GONE) progressBar?.visibility = View.VISIBLE
    }

    private fun setupResults() {
        // Both viewModel and resourceFlow must be non-null here. Callers reach this only after
        // resourceFlow is set from a matching loaded state, or when it already holds rows in
        // onViewCreated.
        viewModel!!.bindResourceFlow(resourceFlow!!)
        // Wraps the flow and copies it into a mutable list so a footer row can be appended. For
        // example, a source of 5 rows gives the adapter 6 items.
        items = RefreshFlowSource(resourceFlow!!)
        val listItems: MutableList<Any?> = ArrayList(items)
        listItems.add(EmptyHolder.createFooter())
        items = listItems
        adapter = MultiTypeAdapter(items)
        recyclerView?.requestFocus()
        // Registers this fragment as the load-more listener, so onVisibilityChanged drives
        // next-page loads.
        recyclerView?.setLoadMoreListener(this)
        recyclerView?.adapter = adapter
        // A new adapter is built on each call, so the binders are registered again on each new
        // adapter, using the current resourceFlow.
        registerViewBinders(adapter!!)
        setupRecyclerView()
    }

    private fun goBack() {
        // How the screen is left depends on the host. Under a SearchFragment, that fragment
        // handles back; under a SearchFilterFragment, this result fragment is dismissed. Under any
        // other parent, nothing happens.
        val parentFragment: Fragment? = parentFragment
        if (parentFragment is SearchFragment) {
            parentFragment.handleBack()
        } else if (parentFragment is SearchFilterFragment) {
            parentFragment.dismissResultFragment()
        }
    }

    private fun hideError() {
        errorView?.let { ViewVisibility.hide(it) }
        // Sets GONE directly as well as hiding through ViewVisibility, and brings back the back
        // button that showErrorType removed.
        errorView?.visibility = View.GONE
        backButton?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        if (progressBar?.visibility == View.VISIBLE) progressBar?.visibility = View.GONE
    }

    private fun retryLoad() {
        // While offline, opens the retry screen, and both its action and its back press call
        // retryLoad again. The loop repeats until the network is available, and only then asks the
        // view model to reload.
        if (!NetworkUtil.isNetworkAvailable(homeActivity)) {
            RetryActivity.start(homeActivity, object : BackPressListener {
                override fun onAction() {
                    retryLoad()
                }

                override fun onBackPressed() {
                    retryLoad()
                }
            })
        } else {
            viewModel!!.reload()
        }
    }

    private fun loadResources() {
        // Collection is tied to the view lifecycle scope, so it ends when the view is destroyed.
        // Each state is applied on the main dispatcher because it touches views.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel?.getUiState()?.collect { state ->
                withContext(Dispatchers.Main) {
                    when (state) {
                        is FilteredResultState.Offline -> {
                            hideProgress()
                            showErrorType(ErrorType.NETWORK)
                        }

                        is FilteredResultState.Idle -> {
                            showProgress()
                            hideError()
                        }

                        is FilteredResultState.ResourceLoadFailed -> {
                            hideProgress()
                            // A failure without an exception is shown as content not available.
                            // Any failure that carries an exception gets the generic error.
                            if (state.e == null) {
                                showErrorType(ErrorType.CONTENT_NOT_AVAILABLE)
                            } else {
                                showErrorType(ErrorType.SOMETHING_WENT_WRONG)
                            }
                        }

                        is FilteredResultState.ResourceLoaded -> {
                            // The response pairs a filter item with its flow, and only the pair
                            // for this fragment's filterItem is displayed. If the response carries
                            // filter A while filterItem is B, the progress bar stays up and the
                            // list is unchanged. The error is hidden in both cases.
                            if (state.response.first == filterItem) {
                                hideProgress()
                                // The cast assumes that the second element of the pair is a
                                // ResourceFlow.
                                resourceFlow = state.response.second as ResourceFlow
                                setupResults()
                            } else showProgress()
                            hideError()
                        }

                        is FilteredResultState.Destroyed -> {
                            hideProgress()
                            hideError()
                        }
                    }
                }
            }
        }
    }

    private fun onLoadingError(error: Throwable) {
        Log.d("SearchFilterResultFrag", "onLoadingError")
        // A ServiceException with code 400 is ignored. Any other service code, or any other
        // Throwable, opens the retry screen, whose callbacks both call retryLoad.
        if (error is ServiceException) {
            if (error.code != 400) {
                RetryActivity.start(homeActivity, object : BackPressListener {
                    override fun onAction() {
                        retryLoad()
                    }

                    override fun onBackPressed() {
                        retryLoad()
                    }
                })
            }
        } else RetryActivity.start(homeActivity, object : BackPressListener {
            override fun onAction() {
                retryLoad()
            }

            override fun onBackPressed() {
                retryLoad()
            }
        })
    }

    private fun observeData() {
        // Each result is a pair of a list and a flag. When the flag is true, a null or non-empty
        // list triggers a full refresh, and an empty list is ignored. When the flag is false, a
        // non-empty list plus footer is diffed against the current items, and a null or empty list
        // is ignored. For example, true with 3 rows leaves the adapter with 4 items.
        viewModel?.results?.observe(this, { listBooleanPair: Pair<*, *>? ->
            if (listBooleanPair?.second == true) {
                val results = listBooleanPair.first as List<Any?>?
                if (results == null || results.isNotEmpty()) {
                    hideProgress()
                    recyclerView?.requestFocus()
                    val list = listBooleanPair.first as List<Any?>?
                    val listItems: MutableList<Any?>? =
                        if (list != null) ArrayList(list) else null
                    // When the list is null, the adapter keeps its old items, and only
                    // notifyDataSetChanged runs below.
                    if (listItems != null) {
                        listItems.add(EmptyHolder.createFooter())
                    }
                    if (listItems != null) {
                        items = listItems
                        adapter?.setItems(listItems)
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else {
                val newList = listBooleanPair?.first as List<Any?>?
                if (newList != null && newList.isNotEmpty()) {
                    val listItems: MutableList<Any?> = ArrayList(newList)
                    listItems.add(EmptyHolder.createFooter())
                    updateItems(listItems)
                }
            }
        }
        )
        // Observed with the fragment as lifecycle owner. Null errors are skipped.
        viewModel!!.errors.observe(this) { error ->

            if (error != null) {
                onLoadingError(error)
            }
        }
    }

    private fun adjustBackgroundSize() {
        // Returns early when the fragment is detached. Otherwise it sizes the background to the
        // scaled dimension resources for width and height.
        val context: Context = context ?: return
        val layoutParams = backgroundImage!!.layoutParams
        layoutParams.width = ScreenScaler.getScaledDimension(context, R.dimen.dimens_1250px)
        layoutParams.height = ScreenScaler.getScaledDimension(context, R.dimen.dimens_703px)
        backgroundImage?.layoutParams = layoutParams
    }

    private fun bindPosterAndTitle(metaData: OnlineResource) {
        // The cast relies on bindResourceDetails calling this only for PosterProvider resources.
        val bigPicPosters = (metaData as PosterProvider).posterList()
        PosterImages.loadBigPicPoster(activity, bigPicPosters, backgroundImage, true)
        // Original TV shows get the logo image instead of the title text when their logo list is
        // non-empty, and the name otherwise. Every other type shows title text: the TV show title
        // for seasons and episodes, and the plain name for everything else.
        if (ResourceTypes.isOriginalTvShow(metaData.type)) {
            if (metaData is LogoProvider && metaData.logoList().isNotEmpty()) {
                titleView?.visibility = View.GONE
                logoView?.visibility = View.VISIBLE
                PosterImages.loadOriginalLogo(
                    activity,
                    metaData.logoList(),
                    logoView
                )
            } else {
                logoView?.visibility = View.GONE
                titleView?.visibility = View.VISIBLE
                titleView?.text = metaData.name
            }
        } else {
            titleView?.visibility = View.VISIBLE
            logoView?.visibility = View.GONE
            if (ResourceTypes.isTvSeason(metaData.type) || ResourceTypes.isTvEpisode(metaData.type)) titleView?.text =
                ResourceUtils.getTvShowTitle(
                    metaData
                )
            else titleView?.text = metaData.name
        }
    }

    private fun bindResourceDetails(onlineResource: OnlineResource) {
        // Resources that are not PosterProviders leave the background and the details panel as
        // they were.
        if (onlineResource is PosterProvider) {
            adjustBackgroundSize()
            bindPosterAndTitle(onlineResource)
            bindResourceInfo(onlineResource)
        }
    }

    private fun startAlphaAnimation(onlineResource: OnlineResource) {
        videoInfoLayout?.visibility = View.VISIBLE
        showInfoView?.visibility = View.GONE
        maskCard?.visibility = View.VISIBLE
        backgroundImage?.visibility = View.VISIBLE
        bindResourceDetails(onlineResource)
        // Makes the panel and background visible and binds the data before fading them in.
        // Clearing AnimUtils.isBusy lets the next focus loss dim them again.
        Log.e("SearchFilterResultFrag", "startAlphaAnimation————in")
        AnimUtils.fadeInDelayed(backgroundImage)
        AnimUtils.fadeInDelayed(videoInfoLayout)
        AnimUtils.isBusy = false
    }

    // Shows the focused item's details after a short delay, replacing any pending update.
    private fun scheduleItemFocus(onlineResource: OnlineResource, pos: Int) {
        val handler = handler
        // Dropping pending messages first means only the last card focused within 500 ms is shown.
        // If focus moves across three cards quickly, only the third card's update runs, 500 ms
        // after its own post.
        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed({ startAlphaAnimation(onlineResource) }, 500)
    }

    private fun updateItems(newItems: List<Any?>) {
        // The old list is captured before setItems replaces it. DiffUtil compares the two lists
        // with move detection on and then dispatches the changes; the adapter must be non-null.
        val oldItems: List<Any?>? = adapter?.getItems()
        adapter?.setItems(newItems)
        DiffUtil.calculateDiff(ResourceDiffCallback(oldItems, newItems), true).dispatchUpdatesTo(adapter!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The cast assumes the host activity is a HomeActivity. All three values stay null
            // when no arguments were set.
            homeActivity = activity as HomeActivity?
            filterItem = requireArguments().getSerializable("searchFilterItem") as SearchFilterItem?
            queryName = requireArguments().getSerializable("name") as String?
        }
        // Handler() binds to the looper of the calling thread, which is the main thread in
        // onCreate.
        handler = Handler()
        val fragment = parentFragment
        // When the parent is not a SearchFragment, the grandparent must be one, for example a
        // SearchFilterFragment nested inside a SearchFragment. In both cases, the view model is
        // scoped to that SearchFragment.
        if (fragment is SearchFragment) {
            viewModel = ViewModelProvider(fragment).get(
                SearchFilteredResultViewModelImpl::class.java
            )
        } else {
            viewModel = ViewModelProvider(fragment?.parentFragment as SearchFragment)
                .get(SearchFilteredResultViewModelImpl::class.java)
        }
        // Observers are registered with the fragment as lifecycle owner in onCreate, before the
        // view exists.
        observeData()
    }

    protected fun registerViewBinders(adapter: MultiTypeAdapter) {
        // The linker returns ResourceFlowBinder for every ResourceFlow item.
        val builder = ClassLinker<ResourceFlow> { _, _ -> ResourceFlowBinder::class.java }
        val binder: CardBinder? =
            ResourceFlowBinder(activity, resourceFlow, getPlaybackParams())
        binder!!.setShadow(true)
        adapter.register(ResourceFlow::class.java).to(binder).withClassLinker(builder)
        // Footer holders are drawn by FooterBinder.
        adapter.register(EmptyHolder::class.java, FooterBinder())
    }

    protected fun setupRecyclerView() {
        // The left focus offset is scaled to the screen before it is applied.
        val focusLeft = ScreenScaler.getScaledDimension(context, R.dimen.focus_rect_left)
        recyclerView?.setFocusLeft(focusLeft)
        recyclerView?.setLayoutManager(FocusLinearLayoutManager(context, RecyclerView.VERTICAL, false))
        recyclerView?.setHaveShadow(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, since the fragment manager adds the returned view.
        val view = inflater.inflate(R.layout.fragment_filtered_search_result, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        backgroundImage = view.findViewById(R.id.background_image)
        maskCard = view.findViewById(R.id.mask_card)
        videoInfoLayout = view.findViewById(R.id.ll_vedio_info)
        titleView = view.findViewById(R.id.tv_vedio_title)
        seasonView = view.findViewById(R.id.tv_vedio_season)
        detailView = view.findViewById(R.id.tv_vedio_detail)
        showInfoView = view.findViewById(R.id.tv_show_info)
        progressBar = view.findViewById(R.id.progress)
        logoView = view.findViewById(R.id.iv_original_show_logo)
        rootLayout = view.findViewById(R.id.rootlayout)
        backButton = view.findViewById(R.id.bt_back)
        backButton?.setOnClickListener({ goBack() })
        errorView = view.findViewById(R.id.errorView)
        // Assumes the layout contains the error view.
        setErrorListener(errorView!!)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection starts before the search below is launched, so the states that search
        // produces are observed.
        loadResources()
        // When no flow with rows is held, a new filtered search starts. Otherwise, the held flow
        // is rebuilt into the list without a new request. Both paths send the same shown event,
        // with "genre_query" when queryName equals Genre ignoring case and "language_query"
        // otherwise.
        if (resourceFlow == null || resourceFlow!!.getResourceList() == null || resourceFlow!!.getResourceList()
                .isEmpty()
        ) {
            filterItem?.let { viewModel?.startFilteredSearch(it) }
            AnalyticsEvents.sendOnlineSearchResultShow(
                "",
                false,
                if (queryName.equals("Genre", ignoreCase = true)) "genre_query" else "language_query",
                getPlaybackParams().toString()
            )
        } else {
            setupResults()
            AnalyticsEvents.sendOnlineSearchResultShow(
                "",
                false,
                if (queryName.equals("Genre", ignoreCase = true)) "genre_query" else "language_query",
                getPlaybackParams().toString()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        backgroundImage?.visibility = View.VISIBLE
        // Tells the view model the result screen has stopped, and keeps the background visible.
        viewModel?.onDestroySearchFilteredResult()
    }

    override fun onResume() {
        super.onResume()
        backgroundImage?.visibility = View.VISIBLE
        homeActivity?.refreshBrowseContent()
        // The list is focused only when the error view exists and is not visible.
        if (errorView != null && errorView!!.visibility != View.VISIBLE) {
            recyclerView?.requestFocus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Drops pending details updates so none runs while the fragment is paused.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onVisibilityChanged(visible: Boolean, view: RecyclerView) {
        // Only a false visibility report asks for the next page; true is ignored.
        if (visible) return
        viewModel?.loadNext()
    }

    override fun onItemPlay(
        cardGroup: OnlineResource,
        card: OnlineResource,
        position: Int,
        playbackParams: PlaybackParams
    ) {
        backgroundImage?.visibility = View.VISIBLE
        // The cast assumes the group is a MoreStyleResourceFlow, and position indexes its resource
        // list. Only the click analytics event is sent here.
        val moreStyleFlow = cardGroup as MoreStyleResourceFlow
        val onlineResource = moreStyleFlow.getResourceList()[position]
        AnalyticsEvents.sendOnlineSearchResultClicked(
            "",
            onlineResource.name,
            onlineResource.type.toString(),
            onlineResource.id,
            if (queryName.equals("Genre", ignoreCase = true)) "genre_query" else "language_query",
            false,
            getPlaybackParams().toString()
        )
    }

    override fun onItemClick(
        cardGroup: OnlineResource,
        card: OnlineResource,
        position: Int,
        view: View,
        playbackParams: PlaybackParams
    ) {
        Log.e("SearchFilterResultFrag", "onItemFocus————")
        // Schedules the details update for the card, then logs the selected event for the item at
        // position in its group.
        scheduleItemFocus(card, position)
        val moreStyleFlow = cardGroup as MoreStyleResourceFlow
        val onlineResource = moreStyleFlow.getResourceList()[position]
        AnalyticsEvents.sendOnlineSearchResultSelected(
            "",
            onlineResource.name,
            onlineResource.type.toString(),
            onlineResource.id,
            if (queryName.equals("Genre", ignoreCase = true)) "genre_query" else "language_query",
            false,
            getPlaybackParams().toString()
        )
    }

    override fun onItemFocusLost(position: Int, view: View, playbackParams: PlaybackParams) {
        Log.e("SearchFilterResultFrag", "FocusLost————")
        AnimUtils.cancelFadeOut(backgroundImage)
        // Pending updates are removed only when the list itself lost focus, so moving between
        // cards keeps the scheduled update. Dimming happens once and sets isBusy, and
        // startAlphaAnimation clears the flag again.
        if (recyclerView?.hasFocus() == false) handler?.removeCallbacksAndMessages(null)
        if (!AnimUtils.isBusy) {
            AnimUtils.dimView(backgroundImage)
            AnimUtils.dimView(videoInfoLayout)
            AnimUtils.isBusy = true
        }
    }

    override fun onItemSelect(
        cardGroup: OnlineResource,
        card: OnlineResource,
        position: Int,
        playbackParams: PlaybackParams
    ) {
    }

    override fun onFlowChanged(relevance: ResourceFlow, position: Int) {
    }

    /**
     * A null list counts as size 0. Items match when they are the same reference, or, for
     * non-OnlineResource items, when the new item is an instance of the old item's class, so two
     * footer holders match. Contents always compare equal, so matched items are not rebound.
     */
    class ResourceDiffCallback(
        private val oldList: List<Any?>?,
        private val newList: List<Any?>?
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return if (oldList != null) oldList.size else 0
        }

        override fun getNewListSize(): Int {
            return if (newList != null) newList.size else 0
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList!![oldItemPosition]
            val newItem = newList!![newItemPosition]
            if (oldItem === newItem) {
                return true
            }
            // Distinct online resources are never treated as the same item.
            return if (oldItem is OnlineResource && newItem is OnlineResource) {
                false
            } else oldItem!!.javaClass.isInstance(newItem)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Stores the filter and the name under the keys that onCreate reads back. Either value may
         * be null.
         */
        fun newInstance(filterItem: SearchFilterItem?, name: String?): Fragment {
            val fragment: Fragment = SearchFilteredResultFragment()
            val bundle = Bundle()
            bundle.putSerializable("searchFilterItem", filterItem)
            bundle.putSerializable("name", name)
            fragment.arguments = bundle
            return fragment
        }
    }
}
