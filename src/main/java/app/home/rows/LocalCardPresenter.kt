package app.home.rows

import androidx.leanback.widget.HeaderItem

/**
 * Adds nothing to HomePageRow; it only passes the presenter through.
 */
class LocalCardPresenter(presenter: HeaderItem) : HomePageRow(presenter)
