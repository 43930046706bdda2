/*
 * Runs a search screen made of an on-screen keyboard, a text field, a suggestion list, result and
 * recommendation grids, and rows of top searches, genres and languages. Every change to the text
 * field passes through one TextWatcher, whether the change comes from typing, a suggestion or a
 * voice result. That watcher hides or shows the idle rows and sends the trimmed query to the view
 * model. The view model's LiveData streams then refill the backing lists here and refresh their
 * adapters. Card and filter taps either start live playback, open a resource through the
 * ResourceOpener delegate, or add a SearchFilterFragment or SearchFilteredResultFragment to the
 * result container under a fixed tag. handleBack and the item callbacks find those child fragments
 * again by the same tags.
 */
package app.search

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.HomeActivity
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem
import com.torvonex.videoplayer.tv.search.model.SuggestionItem
import com.torvonex.videoplayer.tv.search.view.TVKeyboardView
import com.torvonex.videoplayer.tv.search.view.TVSearchLayout
import com.torvonex.videoplayer.television.R

import app.base.BaseFragment2
import app.media.info.ServiceException
import app.tv.adapters.GenreAdapter
import app.tv.adapters.SearchSuggestionAdapter
import app.tv.adapters.ShowCardAdapter
import app.db.ContinueWatchDbUtils
import app.analytics2.AnalyticsEvents
import app.flow.ResourceActionListener
import app.flow.ResourceFlowUtil
import app.home.ResourceOpener
import app.home.ResourceOpenerApi
import app.resource2.MessageEvent
import app.search2.SearchFilterViewModel
import app.search2.SearchViewModel
import app.tracking.FromFactory
import app.tracking.FromInfo
import app.tracking.PlaybackParams
import app.util3.DeviceUtils
import util.crypto.NetworkUtil
import app.util3.ToastUtils
import ui.decoration.FirstRowSpacingDecoration
import ui.decoration.HeaderSpacingDecoration
import ui.decoration.UniformSpacingDecoration
import org.greenrobot.eventbus.EventBus

import java.util.Locale

class SearchFragment : BaseFragment2(), TVKeyboardView.InputTextListener,
    View.OnClickListener,
    ShowCardAdapter.CardActionListener,
    ShowCardAdapter.OnCardFocusListener,
    GenreAdapter.FilterClickListener,
    ResourceActionListener<OnlineResource>,
    ResourceOpenerApi {

    /**
     * openResource and attachActivity are forwarded to this delegate; it receives the activity
     * from onViewCreated.
     */
    private val delegate = ResourceOpener()
    var backgroundImage: ImageView? = null

    private var inputEditText: EditText? = null
    private var backButton: ImageView? = null
    private var clearButton: Button? = null
    private var speechIcon: ImageView? = null
    private var keyboardView: TVKeyboardView? = null
    private var spaceButton: Button? = null
    private var speechLayout: LinearLayout? = null
    private var backgroundLayout: RelativeLayout? = null
    private var matchRecycler: RecyclerView? = null
    private var cardRecycler: RecyclerView? = null
    private var matchAdapter: SearchSuggestionAdapter? = null
    private var recommendAdapter: ShowCardAdapter? = null
    /**
     * The backing lists are handed to their adapters in bindViews and are only cleared and
     * refilled in place, never reassigned, so each adapter keeps reading the same list object.
     */
    private val suggestions: MutableList<SuggestionItem> = mutableListOf<SuggestionItem>()
    private val recommendItems: MutableList<OnlineResource> = mutableListOf<OnlineResource>()
    private var viewModel: SearchViewModel? = null
    private var cardAdapter: ShowCardAdapter? = null
    private val cardItems: MutableList<OnlineResource> = mutableListOf<OnlineResource>()
    private var retryText: TextView? = null
    private var searches: TextView? = null
    /**
     * Holds the last non-empty trimmed query; analytics events and applyFilter in onLoadMore read
     * it.
     */
    private var queryText: String? = null
    /**
     * Says how the current text arrived. afterTextChanged resets it to "type_query" on every
     * change, so callers that set the text first call setText and then assign their own tag, which
     * then lasts until the next edit.
     */
    private var querySource: String? = "type_query"
    /**
     * Copies the last non-null value of the view model's loading stream and is sent with result
     * analytics.
     */
    private var voiceSearchActive = false
    private var resultContainer: FrameLayout? = null
    private var offlineLayout: LinearLayout? = null
    private var internetText: TextView? = null
    private var noResultsLayout: LinearLayout? = null
    /**
     * Set from the tapped filter's type in onFilterSelected just before openFilterResult passes it
     * to SearchFilteredResultFragment.
     */
    private var filterType: String? = null
    private var genresLayout: LinearLayout? = null
    private var languagesLayout: LinearLayout? = null

    /**
     * Watch-position store, used to pick the start time when a live card is opened.
     */
    private var searchHistory: ContinueWatchDbUtils? = null

    /**
     * Last value of the view model's queryText stream; onLoadMore does nothing while it is null or
     * empty.
     */
    private var pendingVoiceQuery: String? = null
    private var savedFocus: View? = null
    /**
     * Reassigned for every add or remove; each transaction is committed right after it is built.
     */
    private var fragmentTransaction: FragmentTransaction? = null

    private var searchLayout: TVSearchLayout? = null
    private var searchView: RelativeLayout? = null
    private var hideAllLayout: RelativeLayout? = null
    private var recommendLayout: LinearLayout? = null

    private var genresRecycler: RecyclerView? = null
    private var genresAdapter: GenreAdapter? = null
    private var languagesRecycler: RecyclerView? = null
    private var languagesAdapter: GenreAdapter? = null

    private var topSearchesLayout: LinearLayout? = null
    private var topSearchRecycler: RecyclerView? = null
    private var topSearchAdapter: ShowCardAdapter? = null

    private val topSearchItems: MutableList<OnlineResource> = mutableListOf<OnlineResource>()
    private val genreFilters: MutableList<SearchFilterItem> = mutableListOf()
    private val languageFilters: MutableList<SearchFilterItem> = mutableListOf()
    private var recommendRecycler: RecyclerView? = null
    private var selectedResource: OnlineResource? = null

    // A single space is not typed at the start of the input or after another space
    private fun appendText(ch: String) {
        val st: String = inputEditText?.text.toString()
        // Worked cases: text "ab" with ch " " appends; "ab " with " " is skipped; "" with " " is
        // skipped; "" with "a" appends. Each accepted key goes through setText and therefore
        // triggers a new search.
        if ((st != "" && st.last() != ' ') || ch != " ") {
            inputEditText?.setText(st + ch)
        }
    }

    /**
     * Each hide helper only switches a VISIBLE view to GONE. An INVISIBLE or null view is left as
     * it is, and the matching show helpers likewise act only on views that are GONE.
     */
    private fun hideGenres() {
        if (genresLayout?.visibility == View.VISIBLE) {
            genresLayout?.visibility = View.GONE
        }
    }

    private fun hideLanguages() {
        if (languagesLayout?.visibility == View.VISIBLE) {
            languagesLayout?.visibility = View.GONE
        }
    }

    private fun hideNoResults() {
        if (noResultsLayout?.visibility == View.VISIBLE) {
            noResultsLayout?.visibility = View.GONE
        }
    }

    private fun hideOffline() {
        if (offlineLayout?.visibility == View.VISIBLE) {
            offlineLayout?.visibility = View.GONE
        }
    }

    private fun hideRecommend() {
        if (recommendLayout?.visibility == View.VISIBLE) {
            recommendLayout?.visibility = View.GONE
        }
    }

    private fun hideSearches() {
        if (searches?.visibility == View.VISIBLE) {
            searches?.visibility = View.GONE
        }
    }

    private fun hideTopSearches() {
        if (topSearchesLayout?.visibility == View.VISIBLE) {
            topSearchesLayout?.visibility = View.GONE
        }
    }

    /**
     * Click target for every card from the three ShowCardAdapters; bindItem installs it with that
     * card's position and flag.
     */
    private fun onCardClicked(position: Int, isSearchResult: Boolean, onlineResource: OnlineResource, view: View) {
        searchLayout?.saveFocus()
        // A non-search card at position 9 opens a "Top Searches" filter page instead of playing
        // anything. A search-result card at the same position is played like any other.
        if (position == 9 && !isSearchResult) {
            // Added under the tag "SearchFilterFragment" and put on the back stack; handleBack and
            // the item callbacks look it up by that exact tag. resultContainer!! throws if
            // bindViews has not run.
            fragmentTransaction = getChildFragmentManager().beginTransaction()
            fragmentTransaction?.add(resultContainer!!.id, SearchFilterFragment.FACTORY.newInstance("Top Searches"), "SearchFilterFragment")
            fragmentTransaction?.addToBackStack("SearchFilterFragment")
            fragmentTransaction?.commit()

            if (activity is HomeActivity) {
                (activity as HomeActivity).refreshBrowseContent()
            }
        } else {
            val type = onlineResource.type.typeName()
            // Live programs and channels go straight to ExoLivePlayerActivity with a start
            // position. Every other type goes through the ResourceOpener delegate.
            val isProgram = ("live_program" == type || "live_channel" == type)
            if (isProgram) {
                selectedResource = onlineResource
                // The start position is the stored watch position when the history has data for
                // this id, otherwise 0. A null from getWatchAt also gives 0.
                val startTime = if (searchHistory != null && searchHistory!!.isHaveWatchData(onlineResource.id)) {
                    searchHistory?.getWatchAt(onlineResource.id) ?: 0L
                } else {
                    0L
                }
                ExoLivePlayerActivity.start(activity, onlineResource, getPlaybackParams().append(FromFactory.createCard(onlineResource, position)), startTime, false, "card")
            } else {
                selectedResource = onlineResource
                // MessageEvent(1) is posted on the default EventBus before the resource is opened.
                EventBus.getDefault().post(MessageEvent(1))
                openResource(onlineResource, position, getPlaybackParams().append(FromFactory.createCard(onlineResource, position)))
            }
            // Search-result taps are logged with the query, source and voice flag. Any other card
            // is logged as a trending click with its position.
            if (isSearchResult) {
                AnalyticsEvents.sendOnlineSearchResultSelected(queryText, onlineResource.name, type, onlineResource.id, querySource, voiceSearchActive, getPlaybackParams().toString())
            } else {
                AnalyticsEvents.sendTrendingSearchClicked(onlineResource.name, position)
            }
        }
    }

    /**
     * Removes one character, so "abc" becomes "ab"; empty text is left alone. If what remains is
     * only spaces, the watcher trims it to empty and brings back the idle rows.
     */
    private fun deleteLastChar() {
        val st: String = inputEditText?.text.toString()
        if (!TextUtils.isEmpty(st)) {
            val newStr:String = st.substring(0,st.length - 1)
            inputEditText?.setText(newStr)
        }
    }

    /**
     * Pushes a filtered-result page for the tapped filter under the tag "SearchFilterResultFrag".
     * That tag is the first one handleBack checks.
     */
    private fun openFilterResult(item: SearchFilterItem) {
        searchLayout?.saveFocus()
        fragmentTransaction = getChildFragmentManager().beginTransaction()
        fragmentTransaction?.add(
            resultContainer!!.id,
            SearchFilteredResultFragment.newInstance(item, filterType),
            "SearchFilterResultFrag"
        )
        fragmentTransaction?.addToBackStack("SearchFilterResultFrag")
        fragmentTransaction?.commit()
    }

    /**
     * Opens the system application-details screen for this package, so a permanently denied
     * microphone permission can be granted there.
     */
    private fun openAppSettings() {
        val safeIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        safeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        safeIntent.data = Uri.fromParts("package", context?.packageName, null)
        startActivity(safeIntent)
    }

    /**
     * Observers use the fragment, not its view, as lifecycle owner and are registered once from
     * onCreate. LiveData delivers only to started owners, so handlers first run after onCreateView
     * has bound the views.
     */
    private fun observeViewModel() {
        viewModel?.suggestions?.observe(this) { suggestions ->
            onSuggestionsLoaded(suggestions)
        }
        viewModel?.searchResults?.observe(this) { listBooleanPair ->
            onSearchResultsLoaded(listBooleanPair)
        }
        viewModel?.filteredResults?.observe(this) { listBooleanPair ->
            onRecommendLoaded(listBooleanPair)
        }
        viewModel?.errors?.observe(this) { error ->
            onSearchError(error)
        }
        viewModel?.queryText?.observe(this) { lastQuery ->
            onLastQueryChanged(lastQuery)
        }
        viewModel?.loading?.observe(this) { loading ->
            onVoiceStateChanged(loading)
        }
        viewModel?.pagedResults?.observe(this) { listDataResult ->
            onTopSearchesLoaded(listDataResult)
        }
        viewModel?.genreFilters?.observe(this) { genreFilters ->
            onGenreFiltersLoaded(genreFilters)
        }
        viewModel?.languageFilters?.observe(this) { languageFilters ->
            onLanguageFiltersLoaded(languageFilters)
        }
    }

    /**
     * Suggestions are kept only when the list is non-empty and the field still holds text. A late
     * answer for a field that has since been cleared is dropped. The adapter is notified in every
     * case.
     */
    private fun onSuggestionsLoaded(loadedSuggestions: List<SuggestionItem>?) {
        suggestions.clear()
        if (loadedSuggestions?.isNotEmpty() == true) {
            if (inputEditText?.text?.length != 0) {
                suggestions.addAll(loadedSuggestions)
                showSearches()
            } else {
                hideSearches()
            }
        } else {
            hideSearches()
        }
        matchAdapter?.notifyDataSetChanged()
    }


    /**
     * The list is replaced even when null arrives; showLanguages still decides whether the row
     * becomes visible.
     */
    private fun onLanguageFiltersLoaded(loadedLanguageFilters: List<SearchFilterItem>?) {
        languageFilters.clear()
        if (loadedLanguageFilters != null) {
            languageFilters.addAll(loadedLanguageFilters)
        }
        showLanguages()
        languagesAdapter?.notifyDataSetChanged()
    }

    /**
     * While the field is empty, results are thrown away and the no-results and recommendation
     * panels are hidden, for example for the onSearch("") sent from onViewCreated. With text
     * present, a non-null pair is expected. A non-empty list is shown and logged. An empty list
     * shows the no-results panel and asks showRecommend to appear, which it does only if
     * recommendations are already loaded.
     */
    private fun onSearchResultsLoaded(listBooleanPair: Pair<List<OnlineResource>, Boolean?>?) {
        cardItems.clear()
        val isPopulate: Boolean = (inputEditText?.text?.length == 0)
        if (isPopulate) {
            hideNoResults()
            hideRecommend()
            cardAdapter?.notifyDataSetChanged()
            return
        }
        cardItems.addAll(listBooleanPair!!.first)
        if (cardItems.size != 0) {
            hideNoResults()
            hideRecommend()
            // When the pair's flag is true, only the position equal to the new list size is
            // notified instead of a full refresh.
            if (listBooleanPair.second == true) {
                cardAdapter?.notifyItemChanged(cardItems.size)
            } else {
                cardAdapter?.notifyDataSetChanged()
            }
            AnalyticsEvents.sendOnlineSearchResultShow(queryText, false, querySource, getPlaybackParams().toString())
        } else {
            showNoResults()
            showRecommend()
        }
    }

    /**
     * Recommendations replace the old list, scroll back to the first card and are logged with the
     * recommended flag set to true. An empty list hides the panel.
     */
    private fun onRecommendLoaded(listBooleanPair: Pair<List<OnlineResource>, Boolean?>?) {
        recommendItems.clear()
        recommendItems.addAll(listBooleanPair!!.first)
        if (recommendItems.size != 0) {
            showRecommend()
            if (listBooleanPair.second == true) {
                recommendAdapter?.notifyItemChanged(recommendItems.size)
            } else {
                recommendAdapter?.notifyDataSetChanged()
            }
            recommendRecycler?.scrollToPosition(0)
            AnalyticsEvents.sendOnlineSearchResultShow(queryText, true, querySource, getPlaybackParams().toString())
        } else {
            hideRecommend()
        }
    }

    /**
     * ServiceException errors change nothing here. Any other error, including null, shows the
     * offline panel. The message line names the raw field text and is hidden when the field is
     * empty.
     */
    private fun onSearchError(e: Throwable?) {
        if (e !is ServiceException) {
            showOffline()
            if (inputEditText?.text.toString() != "") {
                internetText?.text = getString(R.string.internet_connection, inputEditText?.text.toString())
                internetText?.visibility = View.VISIBLE
            } else {
                internetText?.visibility = View.GONE
            }
        }
    }

    private fun onLastQueryChanged(lastQuery: String?) {
        pendingVoiceQuery = lastQuery
    }

    /**
     * A true value shows the no-results panel and logs a no-result event. Any non-null value is
     * copied to voiceSearchActive, while null leaves the flag unchanged.
     */
    private fun onVoiceStateChanged(loading: Boolean?) {
        if (loading == true) {
            showNoResults()
            AnalyticsEvents.sendOnlineSearchNoResult(queryText, querySource)
        }
        if (loading != null) {
            voiceSearchActive = loading
        }
    }

    /**
     * A null pair or null list becomes an empty list, which keeps showTopSearches from showing the
     * row.
     */
    private fun onTopSearchesLoaded(listDataResult: Pair<List<OnlineResource>?, Boolean?>?) {
        topSearchItems.clear()
        topSearchItems.addAll(listDataResult?.first ?: mutableListOf())
        showTopSearches()
        topSearchAdapter?.notifyDataSetChanged()
    }

    private fun onGenreFiltersLoaded(loadedGenreFilters: List<SearchFilterItem>?) {
        genreFilters.clear()
        if (loadedGenreFilters != null) {
            genreFilters.addAll(loadedGenreFilters)
        }
        showGenres()
        genresAdapter?.notifyDataSetChanged()
    }

    /**
     * Looks up views, then listeners, then adapters. The adapters need the listeners from this
     * fragment, and the handlers in observeViewModel need the views.
     */
    @SuppressLint("WrongConstant")
    private fun bindViews(view: View) {

        inputEditText = view.findViewById(R.id.et_input_text)
        speechIcon = view.findViewById(R.id.iv_icon_speech)
        speechLayout = view.findViewById(R.id.ll_speech_search)
        keyboardView = view.findViewById(R.id.rv_keyboard)
        spaceButton = view.findViewById(R.id.bt_space)
        backButton = view.findViewById(R.id.bt_back)
        clearButton = view.findViewById(R.id.bt_clear)
        matchRecycler = view.findViewById(R.id.rv_match_str)
        cardRecycler = view.findViewById(R.id.rv_cardlist)
        searchLayout = view.findViewById(R.id.search_layou)
        searchView = view.findViewById(R.id.search_view)
        backgroundLayout = view.findViewById(R.id.rl_bg)
        offlineLayout = view.findViewById(R.id.ll_offline)
        noResultsLayout = view.findViewById(R.id.ll_no_results)
        retryText = view.findViewById(R.id.tv_retry)
        internetText = view.findViewById(R.id.tv_internet)
        searches = view.findViewById(R.id.tv_searches)
        recommendLayout = view.findViewById(R.id.ll_recommend_cardlist)
        recommendRecycler = view.findViewById(R.id.rv_recommend_cardlist)
        topSearchesLayout = view.findViewById(R.id.ll_top_searches)
        topSearchRecycler = view.findViewById(R.id.rv_top_search)
        genresLayout = view.findViewById(R.id.ll_genres)
        genresRecycler = view.findViewById(R.id.rv_genres)
        languagesLayout = view.findViewById(R.id.ll_languages)
        languagesRecycler = view.findViewById(R.id.rv_languages)
        resultContainer = view.findViewById(R.id.container)
        backgroundImage = view.findViewById(R.id.background_image)
        hideAllLayout = view.findViewById(R.id.hideAll)

        spaceButton?.setOnClickListener(this)
        clearButton?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        retryText?.setOnClickListener(this)
        keyboardView?.setInputTextListener(this)
        speechIcon?.setOnClickListener(this)
        // The speech icon is hidden whenever either DeviceUtils check returns true and shown
        // otherwise.
        if (DeviceUtils.isTelevision(context) || DeviceUtils.isAmazonDevice(context)) {
            speechIcon?.visibility = View.GONE
        } else {
            speechIcon?.visibility = View.VISIBLE
        }

        // The back key caught by TVSearchLayout is routed to handleBack, which may close a child
        // page before the activity sees the key.
        searchLayout?.setKeyEventListener(object : TVSearchLayout.BackKeyListener {
            override fun onBack() {
                handleBack()
            }
        })

        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // trim { it <= ' ' } removes spaces and control characters at both ends, so "  "
                // counts as empty and "  cat " searches "cat".
                val newText = s.toString().trim { it <= ' ' }
                hideNoResults()
                hideRecommend()
                hideOffline()
                // With text present, the idle rows and old suggestions go away, the view model is
                // refreshed and given the query, and the search is sent only when the network is
                // available. Offline, the offline panel shows the untrimmed field text instead.
                if (newText.isNotEmpty()) {
                    hideTopSearches()
                    hideGenres()
                    hideLanguages()
                    hideSearches()
                    suggestions.clear()
                    matchAdapter?.notifyDataSetChanged()
                    viewModel?.refresh()
                    viewModel?.onQueryTextChanged(newText)
                    queryText = newText
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        showOffline()
                        internetText?.text = getString(R.string.internet_connection, inputEditText?.text.toString())
                        internetText?.visibility = View.VISIBLE
                    } else {
                        viewModel?.onSearch(newText)
                    }
                } else {
                    // With empty text, the show helpers check the field themselves, so each row
                    // appears only if its data has already loaded.
                    showTopSearches()
                    showGenres()
                    showLanguages()
                    suggestions.clear()
                    suggestions.clear()
                    hideSearches()
                    matchAdapter?.notifyDataSetChanged()
                }
                // The result grid is emptied on every change, so results for older text never
                // remain beside new text.
                cardItems.clear()
                cardAdapter?.notifyDataSetChanged()
                querySource = "type_query"
            }
        })

        matchAdapter = SearchSuggestionAdapter(activity, suggestions)
        val matchManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        matchRecycler?.setLayoutManager(matchManager)
        matchRecycler?.setAdapter(matchAdapter)
        matchAdapter?.setListener { str -> onSuggestionClicked(str) }

        // The result and recommendation grids use three columns. The fragment is both action
        // listener and focus listener for all three card adapters.
        cardAdapter = ShowCardAdapter(activity, cardItems, true)
        cardRecycler?.setAdapter(cardAdapter)
        val cardManager = GridLayoutManager(activity, 3)
        cardRecycler?.addItemDecoration(HeaderSpacingDecoration())
        cardRecycler?.setLayoutManager(cardManager)
        cardAdapter?.setActionListener(this)
        cardAdapter?.setFocusListener(this)

        recommendAdapter = ShowCardAdapter(activity, recommendItems, true)
        recommendRecycler?.setAdapter(recommendAdapter)
        val recommendManager = GridLayoutManager(activity, 3)
        recommendRecycler?.addItemDecoration(FirstRowSpacingDecoration())
        recommendRecycler?.setLayoutManager(recommendManager)
        recommendAdapter?.setActionListener(this)
        recommendAdapter?.setFocusListener(this)

        topSearchAdapter = ShowCardAdapter(activity, topSearchItems, false)
        topSearchRecycler?.setAdapter(topSearchAdapter)
        val topSearchManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        topSearchRecycler?.addItemDecoration(UniformSpacingDecoration())
        topSearchRecycler?.setLayoutManager(topSearchManager)
        topSearchAdapter?.setActionListener(this)
        topSearchAdapter?.setFocusListener(this)

        // The filter adapters are created only while an activity is attached; otherwise the
        // recyclers get a null adapter.
        genresAdapter = activity?.let { GenreAdapter(it, genreFilters, false) }
        genresRecycler?.setAdapter(genresAdapter)
        val genreManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        genresRecycler?.addItemDecoration(UniformSpacingDecoration())
        genresRecycler?.setLayoutManager(genreManager)
        genresAdapter?.setFocusListener(this)

        languagesAdapter = activity?.let { GenreAdapter(it, languageFilters, false) }
        languagesRecycler?.setAdapter(languagesAdapter)
        val languageManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        languagesRecycler?.addItemDecoration(UniformSpacingDecoration())
        languagesRecycler?.setLayoutManager(languageManager)
        languagesAdapter?.setFocusListener(this)
    }

    /**
     * Order matters. A SearchFilterResultFrag that passes isAdded() is removed first. Otherwise a
     * SearchFilterFragment that passes isAdded() is removed, but only when dismissResultFragment
     * returns true; a false return consumes the back press without removing anything. Only when
     * neither applies does back reach the activity, and only when that activity is a HomeActivity.
     */
    fun handleBack() {
        // These tags must match the ones used when the child fragments are added in onCardClicked,
        // onFilterSelected and openFilterResult.
        val getfragment = getChildFragmentManager().findFragmentByTag("SearchFilterFragment")
        val getResultFrag = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (getResultFrag != null && getResultFrag.isAdded()) {
            fragmentTransaction = getChildFragmentManager().beginTransaction()
            fragmentTransaction?.hide(getResultFrag)
            fragmentTransaction?.remove(getResultFrag)
            fragmentTransaction?.commit()

            // After the result fragment is removed, refreshBrowseFragment is skipped only when a
            // SearchFilterFragment exists and its isVisible() returns true.
            if (activity is HomeActivity && (getfragment == null || !getfragment.isVisible())) {
                (activity as HomeActivity).refreshBrowseFragment()
            }
        } else if (getfragment != null && getfragment.isAdded()) {
            // The filter page decides through dismissResultFragment whether it may close. A false
            // return keeps it in place and still consumes this back press.
            if ((getfragment as SearchFilterFragment).dismissResultFragment()) {
                fragmentTransaction = getChildFragmentManager().beginTransaction()
                fragmentTransaction?.hide(getfragment)
                fragmentTransaction?.remove(getfragment)
                fragmentTransaction?.commit()

                if (activity is HomeActivity) {
                    (activity as HomeActivity).refreshBrowseFragment()
                }
            }
        } else {
            if (activity is HomeActivity) {
                // Back is forwarded to the activity only for a HomeActivity host; any other host
                // gets no call.
                activity?.onBackPressed()
            }
        }
    }

    /**
     * setText triggers the watcher's search first, then the source is overwritten to "click_sugg",
     * and focus returns to the keyboard.
     */
    private fun onSuggestionClicked(str: String) {
        inputEditText?.setText(str)
        querySource = "click_sugg"
        AnalyticsEvents.sendSearchSuggClicked("click_sugg", str)
        keyboardView?.requestFocus()
    }

    /**
     * Shown only when there are filters to display and the input is empty (a late answer does not
     * cover the results of text already typed). Empty data never makes the row visible.
     */
    private fun showGenres() {
        if (genreFilters.size != 0 && inputEditText?.text.isNullOrBlank()) {
            if (genresLayout?.visibility == View.GONE) {
                genresLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same rule as showGenres: the row needs loaded filters and an empty or blank field.
     */
    private fun showLanguages() {
        if (languageFilters.size != 0 && inputEditText?.text.isNullOrBlank()) {
            if (languagesLayout?.visibility == View.GONE) {
                languagesLayout?.visibility = View.VISIBLE
            }
        }
    }

    private fun showNoResults() {
        if (noResultsLayout?.visibility == View.GONE) {
            noResultsLayout?.visibility = View.VISIBLE
        }
    }

    private fun showOffline() {
        if (offlineLayout?.visibility == View.GONE) {
            offlineLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * An empty recommendation list never makes the panel visible, even when the no-results path
     * asks for it.
     */
    private fun showRecommend() {
        if (recommendItems.size != 0) {
            if (recommendLayout?.visibility == View.GONE) {
                recommendLayout?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * The snackbar is anchored to searchLayout (throws if unbound). Its action button is focused
     * and recorded as the last focused view so a D-pad user lands on it. The callback moves focus
     * back to the speech icon when it closes.
     */
    private fun showPermissionSnackbar() {
        val snackbar = Snackbar.make(searchLayout!!, R.string.microphone_permission, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.settings) { v -> onSettingsClicked(v) }
        snackbar.show()
        snackbar.view.findViewById<View>(R.id.snackbar_action)?.requestFocus()
        searchLayout?.setLastFocusedView(snackbar.view.findViewById(R.id.snackbar_action))
        snackbar.addCallback(PermissionSnackbarCallback(snackbar, this))
    }

    private fun onSettingsClicked(v: View) {
        speechIcon?.requestFocus()
        openAppSettings()
        AnalyticsEvents.sendSettingsClicked("voice_query")
    }

    /**
     * The header appears only when suggestions are present.
     */
    private fun showSearches() {
        if (suggestions.size != 0) {
            if (searches?.visibility == View.GONE) {
                searches?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The row needs loaded items and an empty or blank field, so it stays hidden while a query is
     * typed.
     */
    private fun showTopSearches() {
        if (topSearchItems.size != 0 && inputEditText?.text.isNullOrBlank()) {
            if (topSearchesLayout?.visibility == View.GONE) {
                topSearchesLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns early when the fragment is detached. Otherwise setText starts the search and the
     * source tag is assigned after it, so the watcher's reset does not overwrite it.
     */
    fun setVoiceQuery(result: String, isAmazon: Boolean) {
        if (context == null) {
            return
        }
        inputEditText?.setText(result)
        querySource = if (isAmazon) "amazon" else "voice_query"
    }

    /**
     * Dispatches by view id for the space, clear, back, speech and retry controls registered in
     * bindViews.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_back -> deleteLastChar()
            R.id.bt_clear -> {
                AnalyticsEvents.sendSearchClearClicked()
                clearInput()
            }
            R.id.bt_space -> appendText(" ")
            R.id.iv_icon_speech -> {
                searchLayout?.saveFocus()
                // The microphone permission is checked at tap time. Without it, the runtime
                // request is made. With it, a free-form speech recognizer is started in the
                // default locale with partial results.
                val checkAudioPermission = androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                if (checkAudioPermission != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsEvents.sendAudioSearchIconClicked(false)
                    requestRecordAudioPermission()
                } else {
                    AnalyticsEvents.sendAudioSearchIconClicked(true)
                    val safeIntent = Intent("android.speech.action.RECOGNIZE_SPEECH")
                    safeIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
                    safeIntent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag())
                    safeIntent.putExtra("android.speech.extra.PROMPT", resources.getString(R.string.edittext_hint))
                    safeIntent.putExtra("android.speech.extra.PARTIAL_RESULTS", true)
                    try {
                        // Started on the activity, so the result with request code 1234 goes to
                        // the activity's onActivityResult, not to this fragment.
                        activity?.startActivityForResult(safeIntent, 1234)
                    } catch (e: Exception) {
                        // Any exception while starting, such as no handler for the action, only
                        // shows a toast.
                        ToastUtils.show(getString(R.string.voice_recog_exception))
                    }
                }
            }
            // Retry re-runs the current untrimmed field text through the same refresh, query and
            // search calls as the watcher, or shows a no-network toast.
            R.id.tv_retry -> if (NetworkUtil.isNetworkAvailable(activity)) {
                val st: String = inputEditText?.text.toString()
                keyboardView?.requestFocus()
                hideOffline()
                viewModel?.refresh()
                viewModel?.onQueryTextChanged(st)
                viewModel?.onSearch(st)
            } else {
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_LONG).show()
            }

        }
    }

    /**
     * Below API level M, runtime permissions do not exist, so nothing is requested or logged.
     */
    private fun requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1111)
            AnalyticsEvents.sendPermissionPopUpViewed("voice_query")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1111, the one used in requestRecordAudioPermission, is handled. An
        // empty result array, as after a cancelled request, is ignored.
        if (requestCode == 1111 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial with shouldShowRequestPermissionRationale false is logged as "deny and don't ask again" and offers the
                // settings snackbar. A denial with it true only logs.
                val shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                AnalyticsEvents.sendPermissionOptionClicked(if (shouldShow) "deny" else "deny and don't ask again")
                if (!shouldShow) {
                    showPermissionSnackbar()
                    AnalyticsEvents.sendSettingsPopUpViewed("voice_query")
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsEvents.sendPermissionOptionClicked("allow")
            }
        }
    }

    /**
     * The view model is scoped to this fragment. Observers are attached here, before any view
     * exists, so later view callbacks can use the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchHistory = ContinueWatchDbUtils.getInstance(TVApp.instance)

        viewModel = ViewModelProvider(this).get(SearchFilterViewModel::class.java)

        observeViewModel()
    }

    @SuppressLint("WrongConstant")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_search, container, false)
        bindViews(rootView)
        viewModel?.init()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.destroy()
    }

    /**
     * Focus is saved only when the TVApp flag is set and no child page is open, that is, when the
     * search screen itself is in front.
     */
    override fun onStop() {
        super.onStop()
        if (TVApp.restoreSearchFocus && getChildFragmentManager().getFragments().size == 0) {
            searchLayout?.saveFocus()
        }
    }

    /**
     * setText("") runs only when there is text, which avoids an extra watcher pass and analytics
     * reset on an already empty field.
     */
    fun clearInput() {
        if (inputEditText != null && !TextUtils.isEmpty(inputEditText?.text.toString())) {
            inputEditText?.setText("")
        }
    }

    /**
     * Null resources are ignored; others are logged with the query, source and voice flag.
     */
    override fun onResourceFocused(resource: OnlineResource?) {
        if (resource == null) {
            return
        }
        AnalyticsEvents.sendOnlineSearchResultFocused(queryText, resource.name, resource.type.typeName(), resource.id, querySource, voiceSearchActive, getPlaybackParams().toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsEvents.sendOnlineSearchViewed()

        // Clears history, then sends an empty search. onSearchResultsLoaded discards the result
        // while the field is empty.
        viewModel?.clearHistory()
        viewModel?.onSearch("")

        attachActivity(requireActivity())
    }

    override fun createSourceProvider(): FromInfo? = FromFactory.createSearch()

    /**
     * Card callbacks go to SearchFilterResultFrag when it passes isAdded(), else to
     * SearchFilterFragment if one exists, and are otherwise dropped.
     */
    override fun onItemClick(resource: OnlineResource, onlineFlow: OnlineResource, position: Int, v: View, from: PlaybackParams) {
        val fragment = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (fragment != null && fragment.isAdded()) {
            (fragment as SearchFilteredResultFragment).onItemClick(resource, onlineFlow, position, v, from)
        } else {
            val frag = getChildFragmentManager().findFragmentByTag("SearchFilterFragment")
            if (frag != null) {
                (frag as SearchFilterFragment).onItemClick(resource, onlineFlow, position, v, from)
            }
        }
    }

    /**
     * Selection events are ignored.
     */
    override fun onItemSelect(resource: OnlineResource, onlineFlow: OnlineResource, position: Int, from: PlaybackParams) {}

    override fun onItemPlay(resource: OnlineResource, onlineFlow: OnlineResource, position: Int, from: PlaybackParams) {
        val fragment = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (fragment != null && fragment.isAdded()) {
            (fragment as SearchFilteredResultFragment).onItemPlay(resource, onlineFlow, position, from)
        } else {
            val frag = getChildFragmentManager().findFragmentByTag("SearchFilterFragment")
            if (frag != null) {
                (frag as SearchFilterFragment).onItemPlay(resource, onlineFlow, position, from)
            }
        }
    }


    /**
     * Non-search cards at positions 0 to 8 log a trending-shown event each time they are bound, so
     * scrolling back re-logs them. The click listener is replaced on every bind so it carries the
     * current position.
     */
    override fun bindItem(holder: ShowCardAdapter.CardViewHolder, resource: OnlineResource, position: Int, isSearchResult: Boolean) {
        if (position < 9 && !isSearchResult) {
            AnalyticsEvents.sendTrendingSearchShown(resource.name, position)
        }
        holder.itemView.setOnClickListener { view -> onCardClicked(position,isSearchResult,resource, view) }
    }

    override fun onItemFocusLost(position: Int, view: View, from: PlaybackParams) {
        val fragment = getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")
        if (fragment != null && fragment.isAdded()) {
            (fragment as SearchFilteredResultFragment).onItemFocusLost(position, view, from)
        } else {
            val frag = getChildFragmentManager().findFragmentByTag("SearchFilterFragment")
            if (frag != null) {
                (frag as SearchFilterFragment).onItemFocusLost(position, view, from)
            }
        }
    }

    override fun onFilterSelected(holder: GenreAdapter.FilterViewHolder, filterItem: SearchFilterItem?, position: Int, isSearchResult: Boolean) {
        // Position 9 outside search results opens a "Genre" page when the filter type is "genre"
        // and a "Language" page for any other type, including a null filter.
        if (position == 9 && !isSearchResult) {
            searchLayout?.saveFocus()
            fragmentTransaction = getChildFragmentManager().beginTransaction()
            if (filterItem?.type == "genre") {
                fragmentTransaction?.add(resultContainer!!.id, SearchFilterFragment.FACTORY.newInstance("Genre"), "SearchFilterFragment")
            } else {
                fragmentTransaction?.add(resultContainer!!.id, SearchFilterFragment.FACTORY.newInstance("Language"), "SearchFilterFragment")
            }
            fragmentTransaction?.addToBackStack("SearchFilterFragment")
            fragmentTransaction?.commit()
        } else {
            // filterType is stored even for a null filter, but a null filter opens nothing.
            filterType = filterItem?.type
            if (filterItem != null) {
                openFilterResult(filterItem)
            }
        }
    }

    override fun openResource(resource: OnlineResource, index: Int, from: PlaybackParams) {
        delegate.openResource(resource, index, from)
    }

    override fun onFlowChanged(flow: ResourceFlow, index: Int) {
        // Flow changes are handed to ResourceFlowUtil along with this fragment.
        ResourceFlowUtil.attachFlow(this, flow, index)
    }

    override fun onLoadMore() {
        // More results are requested only when the view model has reported a non-empty query. The
        // focused view in the grid is remembered first.
        if (!TextUtils.isEmpty(pendingVoiceQuery)) {
            savedFocus = cardRecycler?.findFocus()
            viewModel?.applyFilter(queryText, pendingVoiceQuery)
        }
    }

    override fun onKeyInput(key: String) {
        // Keyboard keys use the same space rule as the space button.
        appendText(key)
    }

    override fun attachActivity(activity: Activity) {
        delegate.attachActivity(activity)
    }

    // Moves focus back to the speech icon when the snackbar closes while its action is focused
    class PermissionSnackbarCallback(
        private val snackbar: Snackbar,
        private val fragment: SearchFragment
    ) : Snackbar.Callback() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            // Focus moves only if the action button still holds it at dismissal, so a user who has
            // already moved elsewhere keeps their focus.
            if (snackbar.view.findViewById<View>(R.id.snackbar_action)?.hasFocus() == true) {
                fragment.speechIcon?.requestFocus()
                fragment.searchLayout?.saveFocus()
            }
        }
    }

    companion object Factory {
        /**
         * Builds a fragment with no arguments; all state comes from the view model after creation.
         */
        fun create(): SearchFragment {
            return SearchFragment()
        }

        private val TAG = SearchFragment::class.java.simpleName
    }
}
