package tv.home.cards

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.h1_2
import androidx.leanback.widget.m1_2
import androidx.leanback.widget.o1_2
import androidx.leanback.widget.u0_2
import app.home.HomeHeaderItem
import app.home.HomeIconMap
import app.media.info.AppUserManager
import com.torvonex.videoplayer.television.R

class MenuItemPresenter(private val showLogin: Boolean): o1_2(R.layout.item_menu_leanback) {

    override fun d(
        viewHolder: h1_2.a_2,
        item: Any,
        payloads: MutableList<Any?>?
    ) {
        super.d(viewHolder, item, payloads)
        val vh = viewHolder as MenuItemViewHolder
        // An "update_visibility" first payload only toggles label and arrow visibility and keeps
        // the bound text and icon. Any other call rebinds the whole header.
        if (payloads != null && payloads.isNotEmpty() && payloads[0] == "update_visibility") {
            val hr = item as u0_2
            if (hr.h()) {
                vh.labelView.visibility = View.VISIBLE
                // The arrow follows the label only for a logged-in user. Otherwise its visibility
                // is left as it was.
                if (AppUserManager.instance.isLoggedIn()) {
                    vh.arrowView?.visibility = View.VISIBLE
                }
            } else {
                vh.labelView.visibility = View.INVISIBLE
                if (AppUserManager.instance.isLoggedIn()) {
                    vh.arrowView?.visibility = View.INVISIBLE
                }
            }
        } else {
            // For a full bind the item must be an m1_2 whose header is a HomeHeaderItem and also a
            // u0_2, or the casts throw.
            val row = item as m1_2

            vh.row = row
            val iconView = vh.iconView

            val headerItem = row.b() as HomeHeaderItem
            vh.labelView.text = headerItem.e()

            iconView.tag = headerItem.e()
            // Starts dimmed at 0.4. q raises it to 1 while focused.
            iconView.alpha = 0.4f

            val hr = item as u0_2
            if (hr.h()) {
                vh.labelView.visibility = View.VISIBLE
            } else {
                vh.labelView.visibility = View.INVISIBLE
            }

            // With no subtitle or no mapped icon, the drawable already on the view stays.
            val icon = headerItem.getSubtitle()?.let {
                HomeIconMap.instance.iconFor(it)
            }

            if (AppUserManager.instance.isLoggedIn()) {
                vh.arrowView?.visibility = View.VISIBLE
            }

            icon?.let {
                vh.iconView.setImageDrawable(
                    ContextCompat.getDrawable(vh.iconView.context, it)
                )
            }
        }
    }

    /**
     * Dropping the row stops a recycled holder from reacting to focus for its old row.
     */
    override fun f(viewHolder: h1_2.a_2) {
        val vh = viewHolder as MenuItemViewHolder
        vh.row = null
    }

    class MenuItemViewHolder(private val itemView: View) : o1_2.a_2(itemView) {
        val labelView: TextView = itemView.findViewById(R.id.tv_lable)
        val iconView: ImageView = itemView.findViewById(R.id.header_icon)

        val arrowView: ImageView? = itemView.findViewById(R.id.arrow)

        var row: m1_2? = null
            set(value) {
                field = value
            }

        init {
            iconView.alpha = 0.4f
        }

        companion object
    }

    override fun m(vh: o1_2.a_2) {
        val ivh = vh as MenuItemViewHolder
        // Bold only at exactly 1f. Any partial value uses the normal typeface.
        if (ivh.d() == 1f) {
            ivh.labelView.typeface = Typeface.DEFAULT_BOLD
        } else {
            ivh.labelView.typeface = Typeface.DEFAULT
        }
    }

    override fun n(viewHolder: h1_2.a_2, selected: Boolean) {
        setRowSelected(viewHolder, selected)
    }

    fun setRowSelected(viewHolder: h1_2.a_2, selected: Boolean) {
    }

    override fun q(viewHolder: h1_2.a_2, selectLevel: Int, hasFocus: Boolean) {
        val vh = viewHolder as MenuItemViewHolder
        vh.row?.b()?.apply {
            // Only headers with a name react to focus.
            if (this.e() != null) {
                when (hasFocus) {
                    true -> vh.iconView.alpha = 1f
                    else -> vh.iconView.alpha = 0.4f
                }
            }
        }
    }

    override fun e(parent: ViewGroup): o1_2.a_2 {
        val layout = if (showLogin) R.layout.item_menu_leanback_login else R.layout.item_menu_leanback
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return MenuItemViewHolder(view)
    }

    companion object
}
