package app.home

import androidx.leanback.widget.u_2

// A custom header item with a title and a subtitle.
class HomeHeaderItem(name: String) : u_2(name) {

    /**
     * Both start null and are separate from the name given to u_2.
     */
    var title: String? = null
    var subtitle: String? = null

}
