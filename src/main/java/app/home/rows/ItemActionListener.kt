/*
 * Callback for an action on a row item, given the view holder of that item's row.
 */
package app.home.rows

import androidx.leanback.widget.RowPresenter

interface ItemActionListener {
    fun onItemAction(item: Any?, holder: RowPresenter.ViewHolder)
}
