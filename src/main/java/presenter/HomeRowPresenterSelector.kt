package presenter

import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import tv.home.cards.HeaderPresenter

/**
 * Presents every row of a content tab: a horizontal list of cards under a header whose title
 * shows only on the selected row.
 */
class HomeRowPresenterSelector : PresenterSelector() {
    private val rowPresenter = ListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false).apply {
        headerPresenter = HeaderPresenter()
        shadowEnabled = false
        selectEffectEnabled = false
    }

    override fun getPresenter(item: Any?): Presenter = rowPresenter

    override fun getPresenters(): Array<Presenter> = arrayOf(rowPresenter)
}
