package tv.home.cards

import android.view.View
import androidx.leanback.widget.Presenter
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

/**
 * Convenient [Presenter.ViewHolder] to update data.
 */
abstract class BaseCardViewHolder<T: OnlineResource>(private val cardView: View): Presenter.ViewHolder(cardView) {
    /**
     * Bind data resources.
     *
     * @param resource data.
     */
    abstract fun bindResource(resource: T)
}
