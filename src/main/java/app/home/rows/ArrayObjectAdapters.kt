package app.home.rows

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback

/**
 * Leanback 1.1's ArrayObjectAdapter.setItems(List, DiffCallback) on leanback 1.0.0: the leading
 * items that are the same stay (changed contents are replaced in place), the rest of the list is
 * swapped for the new tail, so focus on a kept item survives a refresh.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> ArrayObjectAdapter.setItems(items: List<T>, callback: DiffCallback<T>) {
    val common = minOf(size(), items.size)
    var index = 0
    while (index < common) {
        val old = get(index) as T
        val new = items[index]
        if (!callback.areItemsTheSame(old, new)) break
        if (!callback.areContentsTheSame(old, new)) replace(index, new)
        index++
    }
    if (index < size()) removeItems(index, size() - index)
    if (index < items.size) addAll(index, items.subList(index, items.size))
}
