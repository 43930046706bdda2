package player.controls

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.TransportRows

/**
 * Presenter of a bar of controls (the transport row's primary and secondary bars, layout
 * lb_control_bar). Bound to a BoundData, the bar shows one view per item of the data's adapter,
 * built by the data's presenter, and follows the adapter's changes; the control that takes focus
 * and the one clicked are reported with the data the bar is bound to.
 */
open class ControlBarPresenter(private val layoutResourceId: Int) : Presenter() {

    /** The adapter of the controls and the presenter of their views. */
    open class BoundData {
        internal var controls: ObjectAdapter? = null
        internal var controlPresenter: Presenter? = null

        fun setAdapter(adapter: ObjectAdapter?) {
            controls = adapter
        }

        fun setPresenter(presenter: Presenter?) {
            controlPresenter = presenter
        }
    }

    interface ItemClickListener {
        fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, holder: BoundData)
    }

    interface ItemSelectedListener {
        fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, holder: BoundData)
    }

    private var defaultFocusToMiddle = true
    private var selectedListener: ItemSelectedListener? = null
    private var clickListener: ItemClickListener? = null

    fun setDefaultFocusToMiddle(middle: Boolean) {
        defaultFocusToMiddle = middle
    }

    fun setOnControlSelectedListener(listener: ItemSelectedListener?) {
        selectedListener = listener
    }

    fun setOnControlClickedListener(listener: ItemClickListener?) {
        clickListener = listener
    }

    inner class ControlBarHolder(view: View) : Presenter.ViewHolder(view) {
        internal var data: BoundData? = null
        /** The adapter the observer is registered with (the bound data's adapter may since have changed). */
        internal var observed: ObjectAdapter? = null
        private val controlViews = ArrayList<Presenter.ViewHolder>()
        private var shownWith: Presenter? = null
        internal val observer = object : ObjectAdapter.DataObserver() {
            override fun onChanged() = showControls()
        }

        /** Rebuilds the bar from the bound adapter. */
        internal fun showControls() {
            val bar = view as ViewGroup
            controlViews.forEach { shownWith?.onUnbindViewHolder(it) }
            controlViews.clear()
            bar.removeAllViews()
            val bound = data ?: return
            val adapter = bound.controls ?: return
            val presenter = bound.controlPresenter ?: return
            shownWith = presenter
            for (i in 0 until adapter.size()) {
                val item = adapter.get(i)
                val control = presenter.onCreateViewHolder(bar)
                presenter.onBindViewHolder(control, item)
                // The presenter puts the listener on the control's focusable view (a button's inner view).
                presenter.setOnClickListener(control) { clickListener?.onItemClicked(control, item, bound) }
                control.view.setOnFocusChangeListener { _, focused ->
                    if (focused) selectedListener?.onItemSelected(control, item, bound)
                }
                controlViews.add(control)
                bar.addView(control.view)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val bar = LayoutInflater.from(parent.context).inflate(layoutResourceId, parent, false)
        TransportRows.setDefaultFocusToMiddle(bar, defaultFocusToMiddle)
        return ControlBarHolder(bar)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val holder = viewHolder as ControlBarHolder
        holder.observed?.unregisterObserver(holder.observer)
        holder.data = item as BoundData
        holder.observed = item.controls
        holder.observed?.registerObserver(holder.observer)
        holder.showControls()
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val holder = viewHolder as ControlBarHolder
        holder.observed?.unregisterObserver(holder.observer)
        holder.observed = null
        holder.data = null
        holder.showControls()
    }
}
