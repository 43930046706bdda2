/*
 * Drives a TV home tab's content. updateSource wraps the tab's ResourceFlow in a RefreshFlowSource
 * and keeps its history list. loadTabDetail and loadNext then turn source loads into ContentState
 * values collected into resultFlow. fetchOnlineResource turns the source's listener callbacks into
 * a flow. On success, loadCachedCardsFlow rebuilds the card list from source.lists, puts a
 * continue-watch card in front and pairs the list with the banner list. updateSource has to run
 * before any load, because loads read source and resourceFlow. On the home tab, EventBus messages
 * also remove deleted items from the history list.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cards.ContinueCardFactory
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import app.flow.RefreshFlowSource
import app.home.ContentState
import app.home.ContinueWatchManager
import app.home.TabData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.resource2.MessageEvent
import app.resource2.VideoResource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.resource.Resource
import app.home.rows.FlowWrapper
import app.media.info.ResourceTypes
import app.util3.AppInfo
import util.crypto.NetworkUtil
import java.net.SocketTimeoutException

class HomeViewModelV2(
    val applicationContext: Application, private val savedState: SavedStateHandle
) : ViewModel() {

    // header card built from the continue-watch records
    val cardFlow: Flow<FlowWrapper> = ContinueWatchManager.continueFlow.map {
        // Only a Success record list is filtered against the history list; loading and error
        // states become an empty list. resourceFlow is read on each emission, so it stays null
        // until updateSource has run.
        if (it is Resource.Success) {
            ContinueWatchManager.filterContinueList(resourceFlow, it.value)
        } else {
            emptyList()
        }
    }.map {
        // Both branches call the factory, so every continueFlow emission yields one FlowWrapper,
        // even when there is nothing to continue.
        if (it.isNotEmpty()) {
            ContinueCardFactory.create(it, applicationContext, resourceFlow)
        } else {
            ContinueCardFactory.create(emptyList(), applicationContext, resourceFlow)
        }
    }.flowOn(Dispatchers.Default)
    /**
     * replay = 1 lets a collector that subscribes after a load still receive the latest state.
     */
    val resultFlow = MutableSharedFlow<ContentState<TabData>>(replay = 1)
    private val tag = "HomeViewModelV2"
    var source: RefreshFlowSource? = null
        private set
    private var headerCard: FlowWrapper? = null
    private var resourceFlow: ResourceFlow? = null

    /**
     * The jobs are kept so that a new load can cancel the older load's collection into resultFlow.
     */
    private var tabDetailJob: Job? = null
    private var loadNextJob: Job? = null

    /**
     * Stored in the SavedStateHandle, so the entrance survives state restoration while source and
     * resourceFlow do not.
     */
    var tabSource: String?
        get() = savedState["tabSource"]
        set(value) {
            savedState["tabSource"] = value
        }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the register call in updateSource.
        EventBus.getDefault().unregister(this)
    }

    fun updateSource(resource: ResourceFlow?, entrance: String?) {
        tabSource = entrance
        // register for events only on the home tab
        if (entrance == "home" && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Each call makes a new source, so pages loaded on the previous one are dropped. A job
        // that is already running keeps the source it was passed.
        val newSource = RefreshFlowSource(resource)
        source = newSource
        // The first list of history-card type, or null if there is none. The continue-watch
        // filtering and card creation receive this list.
        resourceFlow = newSource.lists?.firstOrNull { ResourceTypes.isHistoryCard(it.type) } as? ResourceFlow
    }

    fun loadNext() {
        // Nothing loaded yet (the tab's first load failed): Retry loads the tab again.
        if (!hasSourceLists()) return loadTabDetail()
        // A null source cannot reach this point, because hasSourceLists already returned false for
        // it.
        if (source?.hasMoreData() == false) {
            return
        }
        // cancel last job
        if (loadNextJob?.isActive == true) {
            loadNextJob?.cancel()
        }
        // the first-load job would otherwise re-emit its older card list
        if (tabDetailJob?.isActive == true) {
            tabDetailJob?.cancel()
        }
        // loadNext = true makes fetchOnlineResource call source.loadNext() rather than reload().
        loadNextJob = viewModelScope.launch {
            loadOnlineTabDetails(source, true).collect(resultFlow)
        }
    }

    fun loadTabDetail() {
        // cancel last job
        if (tabDetailJob?.isActive == true) {
            tabDetailJob?.cancel()
        }
        tabDetailJob = viewModelScope.launch {
            // When offline, a single NetworkConnectionError is emitted and nothing is loaded.
            isNetworkConnected().flatMapConcat { connect ->
                if (!connect) {
                    return@flatMapConcat flow<ContentState<TabData>> {
                        emit(ContentState.NetworkConnectionError())
                    }
                }

                // reuse the lists the source already holds
                if (hasSourceLists()) {
                    // The lists are already loaded, for example on a return to the tab, so the
                    // state is built from them without a new request.
                    return@flatMapConcat loadCachedCardsFlow()
                } else {
                    return@flatMapConcat loadOnlineTabDetails(source)
                }
            }.collect(resultFlow)
        }
    }

    // Reloads the continue-watch data in the background.
    fun refreshContinueWatch() {
        viewModelScope.launch(Dispatchers.Default) {
            ContinueWatchManager.getContinueWatchFromDB()
        }
    }

    fun setHeaderCard(card: FlowWrapper?) {
        this.headerCard = card
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMessage(message: MessageEvent) {
        // Only code 21 is handled. message.message is compared with resource ids and message.extra
        // selects how the match is made.
        if (message.code == 21) {
            // 删除相应的 resource
            viewModelScope.launch(Dispatchers.Default) {
                // For the movie-video feed type the item with that id is removed. Otherwise every
                // VideoResource whose tvShow id matches is removed. The filtered copy is assigned
                // back as resourceList.
                if (message.extra == ResourceType.FeedType.MOVIE_VIDEO.typeName()) {
                    val multiList = resourceFlow?.resourceList?.toMutableList()
                    resourceFlow?.resourceList = multiList?.filter { it.id != message.message }
                } else {
                    val multiList = resourceFlow?.resourceList?.toMutableList()
                    resourceFlow?.resourceList =
                        multiList?.filter { !(it is VideoResource && it.tvShow?.id == message.message) }
                }
            }
        }
    }

    private fun hasSourceLists(): Boolean {
        // A null source or null lists count as no lists.
        return source?.lists?.isNotEmpty() ?: false
    }

    fun isNetworkConnected(): Flow<Boolean> {
        return flow {
            // Connectivity is checked once, when the flow is collected.
            emit(NetworkUtil.isNetworkConnected(applicationContext))
        }
    }

    private suspend fun getBanners(): Flow<ResourceFlow?> {
        return flow {
            // Null when the tab has no banner list; TabData then gets null banners.
            val banners = source?.lists?.firstOrNull {
                ResourceTypes.isBannersCard(it.type)
            } as? ResourceFlow
            emit(banners)
        }
    }

    private fun getContinuePlayFlow(): Flow<Resource<List<OnlineResource>>> {
        // Continue data is used only on the home tab (matched case-insensitively) and not on first
        // launch. Otherwise a single Error is emitted, which loadCachedCardsFlow maps to an empty
        // list, so no header card is added.
        if (tabSource.equals("home", true) && !AppInfo.isFirstLaunch()) {
            return ContinueWatchManager.continueFlow
        }
        return flow<Resource<List<OnlineResource>>> {
            emit(Resource.Error(emptyList<OnlineResource>(), null))
        }
    }

    private suspend fun getLoadedCards(): Flow<List<OnlineResource>> {
        return flow {
            // Banner and history lists are left out because they appear elsewhere: banners as
            // TabData's second value, history through the continue card. A null source gives an
            // empty list.
            val loadedList = source?.lists?.filter {
                !ResourceTypes.isBannersCard(it.type) && !ResourceTypes.isHistoryCard(
                    it.type
                )
            } ?: ArrayList()
            emit(loadedList.toMutableList())
        }.flowOn(Dispatchers.Default)
    }

    private suspend fun loadCachedCardsFlow(): Flow<ContentState<TabData>> {
        // combine emits again whenever continueFlow emits, so the tab's state is rebuilt with a
        // fresh continue card while the loaded cards stay the same.
        val cards = getLoadedCards().combine(getContinuePlayFlow().map {
            if (it is Resource.Success) {
                ContinueWatchManager.filterContinueList(resourceFlow, it.value)
            } else {
                emptyList()
            }
        }.flowOn(Dispatchers.Default)) { cached, continueList ->
            // put the continue-watch card in front of a copy of the loaded cards (combine hands the same list on each emission)
            val loadedCards = cached.toMutableList()
            if (continueList.isNotEmpty()) {
                val card = ContinueCardFactory.create(continueList, applicationContext, resourceFlow)
                loadedCards.add(0, card)
                setHeaderCard(card)
            }
            loadedCards
        }.flowOn(Dispatchers.Default)
        // getBanners emits once, so each card-list emission is paired with that same banner value.
        return cards.combine(getBanners()) { loadedCards, topBanners ->
            ContentState.ContentLoaded(TabData(loadedCards, topBanners))
        }.catch<ContentState<TabData>> {
            emit(ContentState.LoadFailed(it))
        }.flowOn(Dispatchers.Default)
    }

    // fetch the tab's resources through the source's listener callbacks
    private suspend fun fetchOnlineResource(
        loadNext: Boolean, source: RefreshFlowSource?
    ): Flow<Resource<ArrayList<OnlineResource>?>> {
        // The listener is registered before the load starts, so the load's own callbacks are not
        // missed. Loading leaves the flow open; Error and Success close it. onSourceChanged sends
        // nothing.
        return callbackFlow {
            val listener = object : PagedDataSource.SourceListener {
                override fun onSourceError(dataSource: PagedDataSource<*>, throwable: Throwable) {
                    trySend(Resource.Error(source?.lists, throwable))
                    close()
                }

                override fun onSourceLoading(dataSource: PagedDataSource<*>) {
                    trySend(Resource.Loading(source?.lists))
                }

                override fun onSourceGot(dataSource: PagedDataSource<*>, reload: Boolean) {
                    trySend(Resource.Success(source?.lists))
                    close()
                }

                override fun onSourceChanged(dataSource: PagedDataSource<*>) {
                }
            }
            source?.registerSourceListener(listener)
            if (loadNext) source?.loadNext() else source?.reload()
            // Runs on close or on cancellation of the collector, so the listener never outlives
            // the flow.
            awaitClose {
                source?.unregisterSourceListener(listener)
            }
        }.flowOn(Dispatchers.Default)
    }

    private suspend fun loadOnlineTabDetails(
        source: RefreshFlowSource?, loadNext: Boolean = false
    ): Flow<ContentState<TabData>> {
        // flatMapConcat handles each Resource in turn. For example, a reload giving Loading then
        // Success emits ContentLoading, then ContentLoaded built from the source's now-filled
        // lists.
        return fetchOnlineResource(loadNext, source).flatMapConcat {
            when (it) {
                is Resource.Success -> loadCachedCardsFlow()
                is Resource.Loading -> flow<ContentState<TabData>> {
                    emit(ContentState.ContentLoading)
                }
                is Resource.Error -> if (it.error is SocketTimeoutException) {
                    flow<ContentState<TabData>> {
                        emit(ContentState.NetworkConnectionError())
                    }
                } else {
                    flow<ContentState<TabData>> {
                        emit(ContentState.LoadFailed(it.error))
                    }
                }
                else -> flow<ContentState<TabData>> {
                    emit(ContentState.LoadFailed(null))
                }
            }
        }
    }

}
