/*
 * Leanback Row base whose subclasses supply a title, subtitle and selection state.
 */
package app.model

import androidx.leanback.widget.Row

abstract class FilterItemBase : Row() {
    abstract fun isSelected(): Boolean
    abstract fun getSubtitle(): String
    abstract fun getTitle(): String
}
