package app.home.rows

import androidx.leanback.widget.HeaderItem

/**
 * Adds nothing to HomePageRow; it only passes the header through.
 */
class LocalCardPresenter(header: HeaderItem) : HomePageRow(header)
