/*
 * Finds an item in a Leanback ArrayObjectAdapter with indexOf, then removes or rebinds that one
 * position. An item that is absent is ignored, and only the first equal item is affected. Both
 * remove methods behave identically.
 */
package ui.presenter

import androidx.leanback.widget.ArrayObjectAdapter

object ItemNotifier {
    fun removeFromCollection(collection: ArrayObjectAdapter, item: Any) {
        val findItemIndex = collection.indexOf(item)
        if (findItemIndex >= 0) {
            collection.removeItems(findItemIndex, 1)
        }
    }

    fun removeFromAdapter(adapter: ArrayObjectAdapter, item: Any) {
        val findItemIndex = adapter.indexOf(item)
        if (findItemIndex >= 0) {
            adapter.removeItems(findItemIndex, 1)
        }
    }

    fun changeInAdapter(adapter: ArrayObjectAdapter, item: Any, payload: List<Any>) {
        val findItemIndex = adapter.indexOf(item)
        if (findItemIndex >= 0) {
            // Leanback 1.0.0 has no public change notice with a payload: the item is rebound.
            adapter.notifyArrayItemRangeChanged(findItemIndex, 1)
        }
    }
}
