package tv.home.cards

import android.util.Log
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

/**
 * Presenter template typed by the resource and the view holder it binds.
 */
abstract class BaseCardItemPresenter<T: OnlineResource, VH: Presenter.ViewHolder> : Presenter() {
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
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        Log.d(tag, "onBindViewHolder: ${this.javaClass}")
        // Items that are not an OnlineResource are passed on as null.
        bindResource((item as? OnlineResource) as T, viewHolder as VH)
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        Log.d(tag, "onCreateViewHolder: ${this.javaClass}")
        return createViewHolder(parent)
    }

    /**
     * Unbinding goes to the subclass with the same unchecked holder cast.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        unbindResource(viewHolder as VH)
    }
}
