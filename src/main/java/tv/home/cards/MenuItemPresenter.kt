/*
 * Draws side menu rows with a label, an icon and an optional arrow, and reacts to focus and
 * selection. A full bind fills in the text, the icon and the label visibility from the HomePageRow
 * and its header. A bind with an "update_visibility" payload only toggles the label and arrow. The
 * holder keeps the bound row so updateIconFocus can check its header, and the row is cleared on
 * unbind. The showLogin flag chooses the layout when the holder is created.
 */
package tv.home.cards

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import app.home.rows.HomePageRow
import app.home.HomeHeaderItem
import app.home.HomeIconMap
import app.media.info.AppUserManager
import com.torvonex.videoplayer.television.R

class MenuItemPresenter(private val showLogin: Boolean): RowHeaderPresenter(R.layout.item_menu_leanback) {

    override fun onBindViewHolder(
        viewHolder: Presenter.ViewHolder,
        item: Any?,
        payloads: MutableList<Any?>?
    ) {
        // The parent bind runs on both paths, before the partial or full update.
        super.onBindViewHolder(viewHolder, item, payloads)
        val vh = viewHolder as MenuItemViewHolder
        // Only the first payload is read. Any other payload leads to a full rebind.
        if (payloads != null && payloads.isNotEmpty() && payloads[0] == "update_visibility") {
            val pageRow = item as HomePageRow
            if (pageRow.labelVisible) {
                vh.labelView.visibility = View.VISIBLE
                // The arrow is changed only for a logged-in user, so a logged-out user's arrow
                // keeps its current state.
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
            // For a full bind the item must be a Row whose header is a HomeHeaderItem and also a
            // HomePageRow, or the casts throw.
            val row = item as Row

            vh.row = row
            val iconView = vh.iconView

            val headerItem = row.headerItem as HomeHeaderItem
            vh.labelView.text = headerItem.name

            // The header name is stored as the icon view's tag.
            iconView.tag = headerItem.name
            // Starts dimmed at 0.4. updateIconFocus raises it to 1 while focused.
            iconView.alpha = 0.4f

            val pageRow = item as HomePageRow
            if (pageRow.labelVisible) {
                vh.labelView.visibility = View.VISIBLE
            } else {
                vh.labelView.visibility = View.INVISIBLE
            }

            // The subtitle is the key into HomeIconMap. A null subtitle or a key with no icon
            // leaves the previous drawable in place.
            val icon = headerItem.subtitle?.let {
                HomeIconMap.iconFor(it)
            }

            // A full bind can make the arrow visible but never hides it.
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

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val vh = viewHolder as MenuItemViewHolder
        // Clearing the row makes updateIconFocus do nothing for a holder that is not bound.
        vh.row = null
    }

    class MenuItemViewHolder(itemView: View) : RowHeaderPresenter.ViewHolder(itemView) {
        /**
         * Every layout inflated here must contain tv_lable and header_icon, or the !! throws. The
         * arrow view is optional.
         */
        val labelView: TextView = itemView.findViewById<TextView>(R.id.tv_lable)!!
        val iconView: ImageView = itemView.findViewById<ImageView>(R.id.header_icon)!!

        val arrowView: ImageView? = itemView.findViewById(R.id.arrow)

        var row: Row? = null
            set(value) {
                field = value
            }

        init {
            iconView.alpha = 0.4f
        }

        companion object
    }

    override fun onSelectLevelChanged(vh: RowHeaderPresenter.ViewHolder) {
        val holder = vh as MenuItemViewHolder
        // The level is compared exactly to 1f, so a level between 0 and 1 keeps the normal
        // typeface and the dimmed icon.
        if (holder.selectLevel == 1f) {
            holder.labelView.typeface = Typeface.DEFAULT_BOLD
        } else {
            holder.labelView.typeface = Typeface.DEFAULT
        }
        // The select level reaches 1 on the focused menu row.
        updateIconFocus(holder, 0, holder.selectLevel == 1f)
    }

    fun applyRowSelected(viewHolder: Presenter.ViewHolder, selected: Boolean) {
        setRowSelected(viewHolder, selected)
    }

    fun setRowSelected(viewHolder: Presenter.ViewHolder, selected: Boolean) {
    }

    fun updateIconFocus(viewHolder: Presenter.ViewHolder, selectLevel: Int, hasFocus: Boolean) {
        val vh = viewHolder as MenuItemViewHolder
        // If there is no bound row or no header item, the icon alpha is left unchanged.
        vh.row?.headerItem?.apply {
            // Only headers with a name react to focus.
            if (this.name != null) {
                when (hasFocus) {
                    true -> vh.iconView.alpha = 1f
                    else -> vh.iconView.alpha = 0.4f
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): RowHeaderPresenter.ViewHolder {
        // A logged-in menu uses the item_menu_leanback_login layout, which may provide the arrow
        // view.
        val layout = if (showLogin) R.layout.item_menu_leanback_login else R.layout.item_menu_leanback
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return MenuItemViewHolder(view)
    }

    companion object
}
