/*
 * Shows each season item as plain text, taking the resource's name from the lb_item_season layout,
 * and has nothing to release on unbind.
 */
package tv.home.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

class SeasonPresenter : BaseCardItemPresenter<OnlineResource, SeasonPresenter.SeasonViewHolder>() {
    class SeasonViewHolder(private val view: View): BaseCardViewHolder<OnlineResource>(view)  {
        /**
         * If the inflated root is not a TextView, the bind silently does nothing.
         */
        override fun bindResource(resource: OnlineResource) {
            (view as? TextView)?.text = resource.name
        }
    }

    override fun unbindResource(viewHolder: SeasonViewHolder) {
    }

    override fun bindResource(resource: OnlineResource, viewHolder: SeasonViewHolder) {
        viewHolder.bindResource(resource)
    }

    override fun createViewHolder(parent: ViewGroup): SeasonViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val rootView = layoutInflater.inflate(R.layout.lb_item_season, parent, false)
        return SeasonViewHolder(rootView)
    }
}
