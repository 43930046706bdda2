package app.home.rows

import androidx.leanback.widget.p1_2

interface ItemActionListener {
    /**
     * Gets the acted-on item, which may be null, and its holder.
     */
    fun onItemAction(item: Any?, holder: p1_2.b_2)
}
