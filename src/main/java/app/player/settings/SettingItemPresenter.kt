package app.player.settings

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import app.model.FilterItemBase
import logging.Logger
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.television.R.id as TvViewIds

/**
 * Rows are bound from FilterItemBase items. useFade is passed to the base and also decides whether
 * new and recycled holders get setSelectLevel(…, 0f).
 */
open class SettingItemPresenter(private val layoutResId: Int, private val useFade: Boolean = true) : RowHeaderPresenter(layoutResId, useFade) {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {

        // An item that is not a FilterItemBase, or a holder not made by onCreateViewHolder(), fails here with
        // ClassCastException.
        val filterItem = item as FilterItemBase
        val  holder = viewHolder as SettingItemViewHolder
        //set main title
        holder.titleView?.text = (item as FilterItemBase).getSubtitle()
        //sub title
        if (holder.descriptionView != null)
        {
            // An empty or null title hides the description with GONE, so the row leaves no space
            // for it.
            if (TextUtils.isEmpty(filterItem.getTitle()))
            {
                holder.descriptionView?.visibility = View.GONE
            }
            else
            {
                holder.descriptionView?.visibility = View.VISIBLE
            }
            holder.descriptionView?.text = filterItem.getTitle()
        }

        /*
         * Show the check mark only if the item is selected
         */
        viewHolder.view.visibility = View.VISIBLE
        // The layout must contain the checked view or this throws. INVISIBLE keeps the mark's
        // space, so labels line up whether or not the row is selected.
        holder.checkedView!!.visibility = when (filterItem.isSelected()){
            false ->   View.INVISIBLE
            else  ->   View.VISIBLE

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {

        if (DEBUG) Logger.e(TAG, "onCreateViewHolder")

        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        val viewHolder = SettingItemViewHolder(view)

        // Set the initial visuals of the view holder
        if (useFade) {
            setSelectLevel(viewHolder, 0f)
        }

        return viewHolder
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {

        /*
         * Clear the main title and the sub title of the view holder
         */
        val holder = viewHolder as SettingItemViewHolder
        // Cleared so a recycled holder never shows the previous item's labels before the next
        // bind.
        holder.titleView?.text = null
        holder.descriptionView?.text = null

        if (useFade) setSelectLevel(viewHolder, 0f)
    }

    fun onRowViewSelected(viewHolder: Presenter.ViewHolder?, rowViewSelected: Int, isSelected: Boolean) {
    }
    override fun onSelectLevelChanged(viewHolder: RowHeaderPresenter.ViewHolder) {
        super.onSelectLevelChanged(viewHolder)

        val holder = viewHolder as SettingItemViewHolder

        // Use the item background while the item is selected, otherwise a transparent one
        holder.view.setBackgroundColor(if (holder.selectLevel > 0) holder.backgroundColor else holder.transparentColor)
    }
    /**
     * This class is a utility class to hold a reference to all views in a list item view
     *
     * Within the layout file of that list item the name of the views are fixed.
     **/
    class SettingItemViewHolder(view: View): RowHeaderPresenter.ViewHolder(view) {

        val  titleView: TextView? =  view.findViewById(R.id.text)
        val  checkedView: View? =  view.findViewById(TvViewIds.checked)
        /**
         * Null when the layout has no such view or it is not a TextView; binding then skips the
         * description.
         */
        val  descriptionView: TextView? =  view.findViewById<View>(TvViewIds.row_header_description) as? TextView

        private var unselectedAlpha = 0f
        /**
         * Default text color of the title view
         */
        private var defaultTextColor = 0

        var backgroundColor :Int = 0
            private set

        var transparentColor :Int = 0
            private set

        private fun loadResources() {
            titleView?.let { defaultTextColor = it.currentTextColor }
            unselectedAlpha = view.resources.getFraction(com.torvonex.videoplayer.television.R.fraction.lb_browse_header_unselect_alpha, 1, 1)

            backgroundColor = ContextCompat.getColor(view.context, com.torvonex.videoplayer.television.R.color.player_sidebar_item_bg_color)
            transparentColor = ContextCompat.getColor(view.context, com.torvonex.videoplayer.television.R.color.transparent)
        }

        /**
         * Must stay after the property initializers, because Kotlin runs them in declaration
         * order. Placed earlier, it would read a null titleView, and the later initializers would
         * reset backgroundColor and transparentColor to 0.
         */
        init {
            loadResources()
        }
    }
    companion object{
        /**
         * Enables debug logging of this presenter.
         */
        private const val DEBUG = false
            private const val TAG = "SettingItemPresenter"


    }




}
