package tv.home.cards

import android.view.View
import androidx.leanback.widget.h1_2
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

/**
 * Convenient [h1_2.a_2] to update data.
 */
abstract class BaseCardViewHolder<T: OnlineResource>(private val cardView: View): h1_2.a_2(cardView) {
    /**
     * Bind data resources.
     *
     * @param resource data.
     */
    abstract fun bindResource(resource: T)
}
