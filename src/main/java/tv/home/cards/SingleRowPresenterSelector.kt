package tv.home.cards

import androidx.leanback.widget.h1_2
import androidx.leanback.widget.i1_2
import androidx.leanback.widget.k0_2
import app.home.rows.CardListRow

open class SingleRowPresenterSelector : i1_2() {
    private val rowPresenter: k0_2 = k0_2().apply {
        g0(1)
        h0(false)
    }

    /**
     * Both branches return the one row presenter, so rows and other items share it.
     */
    override fun a(item: Any?): h1_2 {
        // Every item uses the same row presenter.
        when (item) {
            is CardListRow -> {
                return rowPresenter
            }

            else -> {
                return rowPresenter
            }
        }
    }

    override fun b(): Array<h1_2> {
        return arrayOf(rowPresenter)
    }
}
