package com.torvonex.videoplayer.tv.homev2.ui

import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import tv.home.cards.CardPresenterSelector

/**
 * Gives access to the row's card presenter selector and rows.
 */
interface HomeRowsView {
    val viewHolder: RecyclerView.RecycledViewPool
    val rowAdapter: CardPresenterSelector
    val rows: ArrayList<Presenter>
}
