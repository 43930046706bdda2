/*
 * Gives every row the same ListRowPresenter, which lays out its cards in one line without shadows,
 * whatever kind of row it is.
 */
package tv.home.cards

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.ListRowPresenter
import app.home.rows.CardListRow

open class SingleRowPresenterSelector : PresenterSelector() {
    /**
     * One presenter instance is shared by all rows, so changing these settings changes every row.
     */
    private val rowPresenter: ListRowPresenter = ListRowPresenter().apply {
        setNumRows(1)
        shadowEnabled = false
    }

    override fun getPresenter(item: Any?): Presenter {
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

    override fun getPresenters(): Array<Presenter> {
        return arrayOf(rowPresenter)
    }
}
