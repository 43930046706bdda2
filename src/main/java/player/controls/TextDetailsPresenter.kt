/*
 * Turns an item into a description view. The view is inflated from the layout given to the
 * constructor, subclasses fill it in onBindDescription, and the title is then hidden (GONE) when
 * its text is empty or null.
 */
package player.controls

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.torvonex.videoplayer.television.R

abstract class TextDetailsPresenter(private val layoutResId: Int) : Presenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val descriptionViewHolder = viewHolder as DescriptionViewHolder
        onBindDescription(descriptionViewHolder, item)
        // Checked after the subclass has set the text, so a title that gets no text takes no
        // layout space.
        if (TextUtils.isEmpty(descriptionViewHolder.titleView.text)) {
            descriptionViewHolder.titleView.visibility = View.GONE
        } else {
            descriptionViewHolder.titleView.visibility = View.VISIBLE
        }
    }

    override fun onViewAttachedToWindow(viewHolder: Presenter.ViewHolder) {
        super.onViewAttachedToWindow(viewHolder)
    }

    override fun onViewDetachedFromWindow(viewHolder: Presenter.ViewHolder) {
        super.onViewDetachedFromWindow(viewHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup): DescriptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return DescriptionViewHolder(view)
    }

    /**
     * Does nothing, so views keep whatever text was last bound.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    protected abstract fun onBindDescription(descriptionViewHolder: DescriptionViewHolder, item: Any?)

    class DescriptionViewHolder(view: View) : Presenter.ViewHolder(view) {
        // The layout must contain a view with this id, or the !! fails when the holder is created.
        val titleView: TextView = view.findViewById(R.id.lb_details_description_title)!!
    }
}
