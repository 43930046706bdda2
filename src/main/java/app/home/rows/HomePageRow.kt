package app.home.rows

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.PageRow

/**
 * A left-menu tab: a leanback PageRow whose label shows only while the menu is open.
 */
open class HomePageRow(header: HeaderItem) : PageRow(header) {
    var labelVisible: Boolean = true
}
