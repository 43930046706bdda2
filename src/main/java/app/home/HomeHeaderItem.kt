package app.home

import androidx.leanback.widget.HeaderItem

// A custom header item with a title and a subtitle.
class HomeHeaderItem(name: String) : HeaderItem(name) {

    /**
     * Both start null and are separate from the name given to HeaderItem.
     */
    var title: String? = null
    var subtitle: String? = null

    /** The tab (a ResourceFlow) this menu entry opens. */
    var resource: Any? = null

}
