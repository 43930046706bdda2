/*
 * Holds the home tab list as a state flow and answers per-tab content from it. On creation it
 * loads continue-watch data, registers with EventBus (unregistered in onCleared) and starts
 * loadTabs. loadTabs turns repository results into TabState values, and getTabById maps those into
 * a ContentState for one tab. The selected tab id lives in the SavedStateHandle under "tabId", so
 * it survives process recreation, and some bus events rewrite it and reload.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.home.ContentState
import app.home.ContinueWatchManager
import app.home.HomeRepository
import app.home.TabState
import app.resource.Resource
import app.resource2.MessageEvent
import util.crypto.NetworkUtil
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MxMainViewModel(
    private val application: Application,
    private val tabRepository: HomeRepository,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Starts idle, which getTabById reports as loading.
     */
    private val tabState : MutableStateFlow<TabState?> = MutableStateFlow(TabState.TabIdle)

    private val TAG = "MxMainViewModel"

    override fun onCleared() {
        EventBus.getDefault().unregister(this@MxMainViewModel)
    }

    init {
        viewModelScope.launch(Dispatchers.Main) {
            ContinueWatchManager.getContinueWatchFromDB()
        }

        EventBus.getDefault().register(this)
        loadTabs()
    }

    fun isLanguageChanged() = LanguageUtil.isChangeLanguage()

    val state get() = tabState

    /**
     * Idle gives ContentLoading, a loaded list gives the matching tab or LoadFailed(null) when the
     * id is absent, and any other state, TabLoading included, gives LoadFailed(null).
     */
    fun getTabById(tabId: String): Flow<ContentState<ResourceFlow>> =
        tabState.map {
            when (it) {
                is TabState.TabIdle -> {
                    ContentState.ContentLoading
                }
                is TabState.TabLoaded -> {
                    it.response.findTabById(tabId)?.let { tab ->
                        ContentState.ContentLoaded(tab)
                    } ?: ContentState.LoadFailed(null)
                }
                else -> ContentState.LoadFailed(null)
            }
        }


    fun getSavedTabId() = savedStateHandle.get<String>("tabId")

    fun setTabIdIfNotNull(tabId: String?) {
        tabId?.let { setTabId(it) }
    }

    fun setTabId(tabId: String) {
        savedStateHandle.set("tabId", tabId)
    }

    fun loadTabs() {
        // When offline, only TabLoading is emitted and the repository is not called.
        if (!NetworkUtil.isNetworkConnected(application)) {
            viewModelScope.launch {
                tabState.emit(TabState.TabLoading)
            }
            return
        }

        // Repository Success, Error and Loading become TabLoaded, TabLoadFailed and TabIdle
        // respectively.
        viewModelScope.launch {
            val tabFlow = tabRepository.getTabs()
            tabFlow.collect {
                when (it) {
                    is Resource.Success -> {
                        tabState.emit(TabState.TabLoaded(it.value))
                    }
                    is Resource.Error -> {
                        tabState.emit(TabState.TabLoadFailed(it.error))
                    }
                    is Resource.Loading -> {
                        tabState.emit(TabState.TabIdle)
                    }
                }
            }
        }
    }

    fun changeLanguage(needRestart: Boolean) {
        LanguageUtil.changeLanguage(needRestart)
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMessage(event: MessageEvent) {
        // Event codes that switch the selected tab and reload the tabs
        when (event.code) {
            12, 13, 14, 15, 16, 17, 18, 19 -> {
                setTabId(tabNameFor(event.code))
                loadTabs()
            }
        }
    }

    /**
     * For example, code 15 gives "Buy Subscription", 16 "Manage Subscription", and 12 to 14 or 17
     * to 19 give "home".
     */
    private fun tabNameFor(code: Int): String {
        return when (code) {
            15 -> {
                "Buy Subscription"
            }
            16 -> {
                "Manage Subscription"
            }
            else -> {
                "home"
            }
        }
    }
}
