/*
 * Shows each SearchFilterItem as an item_search_filter tile, with its category as the label and
 * its first poster loaded through Glide. A click reads the tile's current position and reports it
 * to both listeners; either listener may be unset.
 */
package app.tv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.glide.GlideApp
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.search.model.SearchFilterItem

/**
 * The search screen's genre and language tiles (a row on the search screen, a grid on the
 * filter screen when [isGrid]). Choosing a tile reports it, with its position, to the listeners.
 */
class GenreAdapter(
    private val context: Context,
    private val items: MutableList<SearchFilterItem>,
    private val isGrid: Boolean
) : RecyclerView.Adapter<GenreAdapter.GenreViewHolder>() {

    /** The search screen's listener: isSearchResult is true for the filter screen's grid. */
    interface FilterClickListener {
        /**
         * isSearchResult receives the adapter's isGrid flag.
         */
        fun onFilterSelected(holder: FilterViewHolder, filterItem: SearchFilterItem?, position: Int, isSearchResult: Boolean)
    }

    /** The filter screen's listener. */
    interface OnFilterSelectedListener {
        /**
         * This adapter always passes selected as true.
         */
        fun onFilterSelected(holder: GenreViewHolder, filterItem: SearchFilterItem?, position: Int, selected: Boolean)
    }

    /**
     * findViewById with !! throws if the layout lacks either id.
     */
    open class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.filter_image)!!
        val name: TextView = view.findViewById(R.id.filter_name)!!
    }

    class GenreViewHolder(view: View) : FilterViewHolder(view)

    private var focusListener: FilterClickListener? = null
    private var selectedListener: OnFilterSelectedListener? = null

    fun setFocusListener(listener: FilterClickListener?) {
        focusListener = listener
    }

    fun setOnFilterSelectedListener(listener: OnFilterSelectedListener?) {
        selectedListener = listener
    }

    /**
     * The adapter keeps the caller's list rather than a copy, so outside changes to it need a
     * notify call before they show.
     */
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_search_filter, parent, false)
        return GenreViewHolder(view)
    }

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.category
        val url = item.posterList.firstOrNull()?.url
        if (url != null) {
            GlideApp.with(context).load(url).into(holder.image)
        } else {
            // Clearing cancels any earlier load for a recycled holder, so an old poster cannot
            // arrive late into it.
            GlideApp.with(context).clear(holder.image)
            holder.image.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not at bind time, because items may
            // have moved since. NO_POSITION, which occurs during removal, is ignored.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            // focusListener is called before selectedListener.
            focusListener?.onFilterSelected(holder, items[index], index, isGrid)
            selectedListener?.onFilterSelected(holder, items[index], index, true)
        }
    }
}
