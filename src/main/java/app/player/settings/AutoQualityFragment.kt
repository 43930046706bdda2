/*
 * Shows a quality settings list with a header and a single "auto" entry, and closes the fragment
 * on any click. onViewCreated registers the click listener before loadOptions builds and installs
 * the adapter, so the list is clickable as soon as it appears.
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
import com.torvonex.videoplayer.television.R

open class AutoQualityFragment : PlayerSettingFragment() {

    /**
     * The view holder, row and position are ignored, so a click on any row closes the fragment.
     */
    private fun onAutoItemSelected(fragment: AutoQualityFragment, viewHolder: RowHeaderPresenter.ViewHolder, item: Row, position :Int){
        fragment.dismiss()
    }

    protected fun loadOptions() {
        val items = mutableListOf<Any>()
        val header = SectionRow(HeaderItem(getString(R.string.play_quality)))
        items.add(header)

        // The title is empty and only the subtitle carries the auto text; isSelected is fixed at
        // true, so this entry always reads as the chosen one.
        items.add(object : FilterItemBase() {
            override fun getTitle(): String = ""

            override fun getSubtitle(): String = getResources().getString(R.string.selection_auto)

            override fun isSelected(): Boolean = true

        })

        val listRowAdapter = ArrayObjectAdapter( ListRowPresenter(0))
        listRowAdapter.addAll(0, items)

        //set adapter to rows adapter
        setAdapter(listRowAdapter)
    }

    /**
     * Add the callback for listening to item selections
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnHeaderClickedListener { viewHolder, item -> onAutoItemSelected(this, viewHolder, item, getSelectedPosition()) }

        loadOptions()
    }



    companion object {
        /**
         * wasPlaying is stored in the arguments under the key "was_playing".
         */
        fun newInstance(wasPlaying: Boolean): AutoQualityFragment {
            val arguments = Bundle()
            arguments.putBoolean("was_playing", wasPlaying)
            val fragment = AutoQualityFragment()
            fragment.setArguments(arguments)
            return fragment
        }
    }

}
