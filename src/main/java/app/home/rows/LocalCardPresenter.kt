package app.home.rows

import androidx.leanback.widget.u0_2
import androidx.leanback.widget.u_2

/**
 * Adds nothing to u0_2; it only passes the presenter through.
 */
class LocalCardPresenter(presenter: u_2) : u0_2(presenter)
