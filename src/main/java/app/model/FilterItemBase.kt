package app.model

import androidx.leanback.widget.m1_2

/**
 * Filter entries expose their selection state, a title and a subtitle.
 */
abstract class FilterItemBase : m1_2() {
    abstract fun isSelected(): Boolean
    abstract fun getSubtitle(): String
    abstract fun getTitle(): String
}
