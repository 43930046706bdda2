/*
 * Row header that shows the row's title and shows or hides it as the row's select level changes.
 * The select level arrives through onSelectLevelChanged, which forwards to applyRowSelected and
 * then to the overridable setRowSelected. Any level above zero shows the label, and zero removes
 * it.
 */
package tv.home.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.HeaderItem
import com.torvonex.videoplayer.television.R

open class HeaderPresenter : RowHeaderPresenter(R.layout.row_top_header) {
    /**
     * Nothing is released on unbind, so the label keeps its text until the next bind.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val vh = viewHolder as HeaderViewHolder
        // The item must be a Row or this cast throws. If a row has no header item, the label keeps
        // whatever text it had before.
        val headerItem: HeaderItem? = (item as Row).headerItem
        if (headerItem != null) {
            vh.labelView.text = headerItem.name
        }
    }

    fun applyRowSelected(viewHolder: Presenter.ViewHolder, selected: Boolean) {
        setRowSelected(viewHolder, selected)
    }

    /**
     * The label is set to GONE rather than INVISIBLE, so an unselected header takes no space.
     * Subclasses can override this to change that behaviour.
     */
    open fun setRowSelected(viewHolder: Presenter.ViewHolder, selected: Boolean) {
        val vh = viewHolder as HeaderViewHolder
        if (selected) {
            vh.labelView.visibility = View.VISIBLE
        } else {
            vh.labelView.visibility = View.GONE
        }
    }

    class HeaderViewHolder(private val itemView: View) : RowHeaderPresenter.ViewHolder(itemView) {
        val labelView: TextView

        init {
            labelView = itemView.findViewById<TextView>(R.id.tv_label)!!
        }
    }

    /**
     * This builds the presenter's own HeaderViewHolder, which the casts in the bind and select
     * methods depend on.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RowHeaderPresenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_top_header, parent, false)

        return HeaderViewHolder(view)
    }

    override fun onSelectLevelChanged(viewHolder: RowHeaderPresenter.ViewHolder) {
        // The row presenter raises the level to 1 for the selected row.
        applyRowSelected(viewHolder, viewHolder.selectLevel > 0f)
    }

    companion object
}
