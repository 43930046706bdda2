/*
 * Lists the player's video track options as quality rows under a header and applies the one the
 * user clicks. onViewCreated registers the click listener and then calls loadQualities.
 * loadQualities reads the PlayerController's videoSelection, labels each track by height, orders
 * the rows and installs the adapter, or dismisses when no player or selection is available. A
 * click updates the tracks' isSelected flags and records the row in selectedItem. It then applies
 * the track through onItemSelected, reports the track name to eventListener and dismisses after a
 * short delay.
 */
package app.player.settings

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.SectionRow
import androidx.leanback.widget.HeaderItem
import app.model.FilterItemBase
import app.model.MediaSource
import app.model.PlayerController
import com.google.android.exoplayer2.Format
import com.torvonex.videoplayer.television.R
import ui.presenter.ItemNotifier
import java.util.Collections

open class QualityFragment : PlayerSettingFragment() {

    private var selectedItem: QualityItem? = null

    /**
     * The check mark follows the track's own isSelected flag, not selectedItem, so what is shown
     * depends on the MediaSource state.
     */
    inner class QualityItem (private val label: String?, val track: MediaSource?) : FilterItemBase() {
        override fun getSubtitle(): String = label ?: track?.name ?: ""

        override fun getTitle(): String = ""

        override fun isSelected(): Boolean = track?.isSelected==true

        fun setTrackSelected(selected: Boolean) {
            track?.isSelected = selected
        }
    }

    /**
     * Returns null when either dimension is -1 or the height is not 1080, 720, 480 or 360. In that
     * case QualityItem falls back to the track name; for example, height 540 gives the track name
     * as its label.
     */
    private fun formatQualityLabel(format: Format?) : String?{
        if ((format?.width == -1)  || (format?.height == -1))
            return null

        val context = requireContext()
        if (format?.height == 1080) {
            return context.resources.getString(R.string.play_quality_hd)

        } else if (format?.height == 720) {
            return context.resources.getString(R.string.play_quality_higt)

        } else if (format?.height == 480) {
            return context.resources.getString(R.string.play_quality_medium)

        } else if (format?.height == 360) {
            return context.resources.getString(R.string.play_quality_low)
        }

        return null
    }

    private fun onQualityItemSelected(fragment: QualityFragment, viewHolder: RowHeaderPresenter.ViewHolder, item: Row, position :Int){
        // Clicks on the header SectionRow are ignored. Clicking the row that is already selected
        // skips the flag changes but still reapplies the track and dismisses.
        if (item is QualityItem) {
            val selected = fragment.selectedItem
            if (selected!=item)
            {
                if (selected!=null)
                    selected.setTrackSelected(false)

                fragment.selectedItem = item
                item.setTrackSelected(true)
            }

            if (selected!=null)
                ItemNotifier.removeFromCollection(fragment.getAdapter() as ArrayObjectAdapter, selected)

            ItemNotifier.removeFromCollection(fragment.getAdapter() as ArrayObjectAdapter, item)

            fragment.onItemSelected(fragment.selectedItem)

            // Dismissal is posted 150 ms later on the fragment's view rather than done at once.
            fragment.requireView().postDelayed({fragment.dismiss()}, 150)
        }
    }

    companion object{
        /**
         * Sorts by descending height, and a missing value counts as Int.MAX_VALUE so it sorts first.
         * Example: 720 vs 1080 gives a positive result, so 1080 comes before 720.
         */
        private fun compareByHeight(first: QualityItem?, second: QualityItem?): Int {
            var firstHeight = first?.track?.trackInfo?.format?.height ?: Int.MAX_VALUE
            val secondHeight = second?.track?.trackInfo?.format?.height ?: Int.MAX_VALUE
            return secondHeight.compareTo(firstHeight)
        }

        private fun sortByHeight(list: MutableList<QualityItem> ) {
            // Collections.sort is stable, so rows of equal height keep the order that
            // videoSelection gave them.
            Collections.sort(list,
                Comparator { first: QualityItem?, second: QualityItem? -> compareByHeight(first, second) })
        }

        /**
         * Tracks are never null here because loadQualities skips null options. Only the first
         * track with type 1 is taken out. It goes back at the index it had before sorting, not at
         * the front. Example: [720, 1080(type 1), 480] becomes [720, 480], sorts to [720, 480],
         * then ends as [720, 1080, 480]. The loop breaks right after removeAt, so the index shift
         * does not affect the scan.
         */
        private fun moveDefaultFirst(list: MutableList<QualityItem>) {
            var pos = 0
            var defaultItem: QualityItem? = null

            for (i in 0 until list.size) {
                val q = list[i]
                if (q.track!!.type == 1) {
                    defaultItem = list.removeAt(i)
                    pos = i
                    break
                }
            }

            sortByHeight(list)

            if (defaultItem != null) {
                list.add(pos, defaultItem)
            }
        }

    }

    protected fun loadQualities() {

        val state = playerState
        val onlineResource = resource

        // Both a player state and a resource are required; without either the fragment closes
        // instead of showing an empty list.
        if (state ==null ||onlineResource == null) {
            dismiss()
            return
        }

        // A state that is not a PlayerController is treated like a missing selection.
        val videoGroups = (state as? PlayerController)?.videoSelection

        if (videoGroups == null) {
            dismiss()
            return
        }

        val trackOptions = videoGroups.options

        val qualities = mutableListOf<QualityItem>()

        for (track in trackOptions) {
            if (track == null)
                continue
            val label = formatQualityLabel(track.trackInfo?.format)
            val item = QualityItem(label, track)
            qualities.add(item)
        }

        moveDefaultFirst(qualities)

        val items = mutableListOf<Any>()
        val header = SectionRow(HeaderItem(getString(R.string.play_quality)))
        items.add(header)


        items.addAll(qualities)

        val listRowAdapter = ArrayObjectAdapter( ListRowPresenter(0))

        listRowAdapter.addAll(0, items)

        //set adapter to rows adapter
        setAdapter(listRowAdapter)

        // Reset first so a reload does not keep a row from an earlier adapter. selectedItem is
        // then chosen by isDefault, not by isSelected, so it can differ from the row showing the
        // check mark.
        selectedItem = null

        //select the default quality item
        for (quality in qualities) {

            val ms = quality.track
            if (ms?.isDefault == true) {
                selectedItem = quality
                break
            }
        }


    }

    /**
     * Add the callback for listening to item selections
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnHeaderClickedListener { viewHolder, item -> onQualityItemSelected(this, viewHolder, item, getSelectedPosition()) }

        loadQualities()
    }

    override fun onItemSelected(item: Any?) {
        super.onItemSelected(item)

        if (item is QualityItem) {
            val ms = item.track
            ms?.applyTrack()
            // When trackInfo is null, an empty name is reported.
            val name = if (ms!=null && ms.trackInfo != null) ms.name else ""
            notifyQualityChanged(name)
        }
    }

    private fun notifyQualityChanged(name: String){
        val listener = eventListener
        val state = playerState
        // Nothing is reported unless both eventListener and playerState are set.
        if (listener!=null && state!=null)
            listener?.onSettingChanged(state, name)
    }
}
