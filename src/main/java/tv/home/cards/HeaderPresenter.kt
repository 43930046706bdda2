package tv.home.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.h1_2
import androidx.leanback.widget.m1_2
import androidx.leanback.widget.o1_2
import androidx.leanback.widget.u_2
import com.torvonex.videoplayer.television.R

open class HeaderPresenter : o1_2(R.layout.row_top_header) {
    /**
     * Binding only sets text, so there is nothing to clear.
     */
    override fun f(viewHolder: h1_2.a_2) {
    }

    /**
     * A row without a header item keeps whatever label text the holder already had.
     */
    override fun c(viewHolder: h1_2.a_2, item: Any) {
        val vh = viewHolder as HeaderViewHolder
        val headerItem: u_2? = (item as m1_2).b()
        if (headerItem != null) {
            vh.labelView.text = headerItem.e()
        }
    }

    override fun n(viewHolder: h1_2.a_2, selected: Boolean) {
        setRowSelected(viewHolder, selected)
    }

    /**
     * The label shows only for the selected row. Otherwise it collapses to GONE, so unselected
     * headers take no space.
     */
    open fun setRowSelected(viewHolder: h1_2.a_2, selected: Boolean) {
        val vh = viewHolder as HeaderViewHolder
        if (selected) {
            vh.labelView.visibility = View.VISIBLE
        } else {
            vh.labelView.visibility = View.GONE
        }
    }

    class HeaderViewHolder(private val itemView: View) : o1_2.a_2(itemView) {
        val labelView: TextView

        init {
            labelView = itemView.findViewById(R.id.tv_label)
        }
    }

    override fun e(parent: ViewGroup): o1_2.a_2 {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_top_header, parent, false)

        return HeaderViewHolder(view)
    }

    override fun m(viewHolder: o1_2.a_2) {
    }

    companion object
}
