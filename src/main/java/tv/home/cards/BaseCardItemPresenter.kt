package tv.home.cards

import android.util.Log
import android.view.ViewGroup
import androidx.leanback.widget.h1_2
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

/**
 * Presenter template typed by the resource and the view holder it binds.
 */
abstract class BaseCardItemPresenter<T: OnlineResource, VH: h1_2.a_2> : h1_2() {
    private val tag: String = "BaseCardItemPresenter"

    /**
     * Bind data resources.
     */
    abstract fun bindResource(resource: T, viewHolder: VH)

    /**
     * Unbind data resources.
     */
    abstract fun unbindResource(viewHolder: VH)

    /**
     * Create ViewHolder.
     */
    protected abstract fun createViewHolder(parent: ViewGroup): VH

    /**
     * Casts the holder to VH without a check, so every holder reaching here must come from
     * createViewHolder of this presenter.
     */
    override fun c(viewHolder: h1_2.a_2, item: Any?) {
        Log.d(tag, "onBindViewHolder: ${this.javaClass}")
        // Items that are not an OnlineResource are passed on as null.
        bindResource((item as? OnlineResource) as T, viewHolder as VH)
    }

    override fun e(parent: ViewGroup): h1_2.a_2 {
        Log.d(tag, "onCreateViewHolder: ${this.javaClass}")
        return createViewHolder(parent)
    }

    /**
     * Unbinding goes to the subclass with the same unchecked holder cast.
     */
    override fun f(viewHolder: h1_2.a_2) {
        unbindResource(viewHolder as VH)
    }
}
