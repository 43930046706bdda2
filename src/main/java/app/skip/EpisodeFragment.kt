/*
 * Waits for the activity's PlayerActivityVM to report ContentLoadedSuccess, then adds one
 * CardListRow per nested season flow, in the order the flows arrive. Each row gets its own
 * RefreshFlowSource, which loads the season's episodes and replaces the row's items. The fragment
 * keeps those sources so that onDestroy can release them. Clicks go to ResourceOpener with the
 * row's flow and the PlaybackParams trail that newInstance stored in the arguments.
 */
package app.skip

import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.flow.RefreshFlowSource
import app.home.ResourceOpener
import app.home.rows.CardListRow
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.home.cards.CardPresenterSelector

/**
 * Seasons & Episodes screen that the detail page opens: one row per season of the show that the
 * activity's PlayerActivityVM loaded, filled from the season's refreshUrl. Clicking an episode
 * plays it.
 */
class EpisodeFragment : RowsSupportFragment() {
    companion object {
        private const val ARG_FROM = "fromList"

        /**
         * The trail is stored under the "fromList" key, which onCreate reads back.
         */
        fun newInstance(params: PlaybackParams) = EpisodeFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_FROM, params) }
        }
    }

    private val opener = ResourceOpener()
    private val sources = ArrayList<RefreshFlowSource>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing or has the wrong type, an empty trail is used.
        val params = arguments?.getSerializable(ARG_FROM) as? PlaybackParams ?: PlaybackParams()
        // Scoping to requireActivity() returns the activity's existing view model instance; the
        // factory gets the intent extras, or an empty Bundle when there are none.
        val playerViewModel = ViewModelProvider(requireActivity(), PlayerActivityVM.create(requireActivity(),
            requireActivity().intent.extras ?: Bundle())).get(PlayerActivityVM::class.java)
        val rows = ArrayObjectAdapter(ListRowPresenter())
        adapter = rows
        opener.attachActivity(requireActivity())
        setOnItemViewClickedListener { _, item, _, row ->
            if (item is OnlineResource && row is CardListRow) opener.openFlow(row.resourceFlow, item, params)
        }
        // first() suspends until the success state appears, so the cast after it cannot fail.
        // lifecycleScope cancels this wait if the fragment is destroyed first.
        lifecycleScope.launch {
            val loaded = playerViewModel.loadingState
                .first { it is PlayerActivityVM.LoadState.ContentLoadedSuccess } as PlayerActivityVM.LoadState.ContentLoadedSuccess
            // The show's "season" card holds one season_info flow per season.
            val seasons = loaded.dataModel.resources.filterIsInstance<SeasonResourceFlow>()
                .flatMap { card -> card.resourceList.orEmpty().filterIsInstance<SeasonResourceFlow>() }
            // For example, one season card holding three season_info flows yields three rows and
            // three loads.
            for (season in seasons) {
                val row = CardListRow(HeaderItem(season.name), ArrayObjectAdapter(CardPresenterSelector(requireContext())), season, params)
                rows.add(row)
                loadEpisodes(row)
            }
        }
    }

    /**
     * Each source is added to sources so that onDestroy releases it.
     */
    private fun loadEpisodes(row: CardListRow) {
        val source = RefreshFlowSource(row.resourceFlow)
        sources.add(source)
        source.registerSourceListener(object : PagedDataSource.SourceListener {
            // Every delivery replaces the row's items with the source's full cloned list rather
            // than appending to it.
            override fun onSourceGot(dataSource: PagedDataSource<*>, more: Boolean) {
                @Suppress("UNCHECKED_CAST")
                row.updateItems(dataSource.cloneData() as List<OnlineResource>)
            }

            // A failed load leaves the row with whatever items it already had, possibly none.
            override fun onSourceError(dataSource: PagedDataSource<*>, throwable: Throwable) {}
            override fun onSourceLoading(dataSource: PagedDataSource<*>) {}
            override fun onSourceChanged(dataSource: PagedDataSource<*>) {}
        })
        // The listener is registered before reload, so the first result is not missed.
        source.reload()
    }

    override fun onDestroy() {
        sources.forEach { it.release() }
        super.onDestroy()
    }
}
