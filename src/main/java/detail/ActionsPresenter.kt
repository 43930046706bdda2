/*
 * Shows the actions of a detail row as a vertical column of MaterialButtons, one per DetailAction,
 * inside an MxLinearLayout. A full bind clears the column, installs a fresh FocusTracker seeded
 * from the binding's position, inflates a button for each action in order and then asks the column
 * for focus. A bind carrying an update payload rebinds only the last button in place. Button
 * clicks go through the companion function to the single ActionClickListener set on the presenter,
 * and focus changes go to the binding's callback as button ids.
 */
package detail

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.leanback.widget.Presenter
import com.google.android.material.button.MaterialButton
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.leanbackplay.detail.MxLinearLayout

class ActionsPresenter : Presenter() {

    /**
     * The cast only succeeds because onCreateViewHolder always builds an MxLinearLayout.
     */
    class ActionsViewHolder internal constructor(view: View) : Presenter.ViewHolder(view) {
        val layout: MxLinearLayout = view as MxLinearLayout

    }

    /**
     * Holds what one bind needs: position is used as the view id that focus returns to, and
     * callback receives the id of each focused button.
     */
    class ActionsBinding internal constructor(
        val actions: List<DetailAction>,
        val detailViewHolder: DetailOverviewPresenter.DetailOverviewViewHolder,
        val position: Int,
        val callback: (Int) -> Unit
    )

    /**
     * Receives the button's holder, the clicked DetailAction as item, and the binding that created
     * the button.
     */
    interface ActionClickListener {
        fun onAction(viewHolder: Presenter.ViewHolder, item: Any, binding: ActionsBinding)
    }

    private var actionClickListener: ActionClickListener? = null

    // Restores focus to the last focused action and reports each newly focused action id
    private class FocusTracker internal constructor(
        private var lastFocusedId: Int,
        private val layout: MxLinearLayout,
        private val callback: (Int) -> Unit
    ) : MxLinearLayout.OnChildFocusListener {

        /**
         * Returns true only when an id was recorded, a child with that id exists and it accepts
         * focus; otherwise it returns false.
         */
        override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
            return if (lastFocusedId != View.NO_ID) {
                layout.findViewById<View>(lastFocusedId)
                    ?.requestFocus() ?: false
            } else false
        }

        override fun onChildFocus(child: View?, focused: View?) {
            // A null child is ignored. The id is stored so that a later focus request returns to
            // this button.
            val id = child?.id ?: return
            lastFocusedId = id
            callback.invoke(id)
        }

    }

    private fun addActionButton(
        holder: ActionsViewHolder,
        action: DetailAction,
        vh: Presenter.ViewHolder,
        binding: ActionsBinding,
        index: Int
    ) {
        val context = holder.view.context
        val actionButton = LayoutInflater.from(context)
            .inflate(R.layout.lb_row_action_1_line, holder.layout, false) as MaterialButton
        bindActionButton(actionButton, holder, action, vh, binding, index)
        // -2 is WRAP_CONTENT for both sizes. Only buttons after the first get the dp15 top gap, so
        // three actions get top margins of 0, dp15 and dp15.
        holder.layout.addView(actionButton, LinearLayout.LayoutParams(-2, -2).also {
            val topOffset = if (index > 0) context.resources.getDimensionPixelSize(R.dimen.dp15) else 0
            it.setMargins(0, topOffset, 0, 0)
        })
    }

    private fun bindActionButton(
        actionButton: MaterialButton,
        holder: ActionsViewHolder,
        action: DetailAction,
        vh: Presenter.ViewHolder,
        binding: ActionsBinding,
        index: Int
    ) {
        actionButton.text = action.label
        actionButton.icon = action.icon
        // This id is what FocusTracker looks up and reports, so action ids must fit in an Int and
        // be unique within the row.
        actionButton.id = action.id.toInt()
        // The listener captures this bind's holder, action and binding, and each rebind replaces
        // it.
        actionButton.setOnClickListener { view -> onActionButtonClick(this, vh, action, binding, view) }
    }

    override fun onBindViewHolder(vh: Presenter.ViewHolder, item: Any) {
        val binding = item as ActionsBinding
        val holder = vh as ActionsViewHolder
        // Holders are reused, so old buttons are removed first; without this, each bind would
        // append a second set.
        holder.layout.removeAllViews()
        setOnChildFocus(holder.layout, binding.callback, binding.position)
        for ((index, action) in binding.actions.withIndex()) {
            addActionButton(holder, action, vh, binding, index)
        }
        // Focus is requested only after the buttons exist, so there is a child to receive it.
        holder.layout.requestFocus()
    }

    override fun onBindViewHolder(vh: Presenter.ViewHolder, item: Any, payloads: MutableList<Any>) {
        // Requires an earlier full bind: the last child must be a button, and actions must have an
        // entry at childCount - 1, because that entry is rebound onto it.
        if (payloads.isNotEmpty()
            && (payloads[0] == DetailFragment.actionUpdateWatchlist
                || payloads[0] == DetailFragment.actionUpdatePlayAction)
        ) {
            val binding = item as ActionsBinding
            val holder = vh as ActionsViewHolder
            val index = holder.layout.childCount - 1
            val last = holder.layout.getChildAt(index)
            val lastAction = holder.layout.getChildAt(index) as MaterialButton
            bindActionButton(lastAction, holder, binding.actions[index], vh, binding, index)
        } else {
            // Other payloads go to the base Presenter, which falls back to the full two-argument
            // bind.
            super.onBindViewHolder(vh, item, payloads)
        }
    }

    /**
     * Nothing is released here; the next bind clears the old buttons.
     */
    override fun onUnbindViewHolder(vh: Presenter.ViewHolder) {}

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        val layout = MxLinearLayout(parent.context)
            .apply {
                layoutParams = LinearLayout.LayoutParams(-1, -2)
                orientation = LinearLayout.VERTICAL
            }
        return ActionsViewHolder(layout)
    }

    fun setOnChildFocus(
        layout: MxLinearLayout,
        callback: (Int) -> Unit, position: Int
    ) {
        // Replaces any earlier listener, so only the latest bind's callback receives focus ids.
        layout.onChildFocusListener = FocusTracker(position, layout, callback)
    }

    fun setActionClickListener(listener: ActionClickListener) {
        // A single listener serves every holder of this presenter, and the last one set wins.
        actionClickListener = listener
    }

    companion object {
        /**
         * The listener is read at click time, so one set after binding still takes effect; while
         * it is null, clicks are dropped.
         */
        private fun onActionButtonClick(
            p: ActionsPresenter,
            vh: Presenter.ViewHolder,
            action: DetailAction,
            binding: ActionsBinding,
            view: View
        ) {
            p.actionClickListener?.onAction(vh, action, binding)
        }
    }
}
