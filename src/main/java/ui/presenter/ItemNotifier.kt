package ui.presenter

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.x1_2

/**
 * An index below zero skips the call, so an object that is not found causes no update, and the
 * count passed is always 1.
 */
object ItemNotifier {
    fun removeFromCollection(collection: ArrayObjectAdapter, obj: Any) {
        val findItemIndex = collection.w(obj)
        if (findItemIndex >= 0) {
            collection.x(findItemIndex, 1)
        }
    }

    fun removeFromAdapter(adapter: x1_2, obj: Any) {
        val findItemIndex = adapter.s(obj)
        if (findItemIndex >= 0) {
            adapter.t(findItemIndex, 1)
        }
    }

    fun changeInAdapter(adapter: x1_2, obj: Any, payload: List<Any>) {
        val findItemIndex = adapter.s(obj)
        if (findItemIndex >= 0) {
            adapter.u(findItemIndex, 1, payload)
        }
    }
}
