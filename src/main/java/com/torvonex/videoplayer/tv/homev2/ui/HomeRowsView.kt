package com.torvonex.videoplayer.tv.homev2.ui

import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import tv.home.cards.CardPresenterSelector

/**
 * Gives access to the card presenter selector, its presenters and the shared recycled view pool.
 */
interface HomeRowsView {
    val sharedViewPool: RecyclerView.RecycledViewPool
    val cardPresenterSelector: CardPresenterSelector
    val cardPresenters: ArrayList<Presenter>
}
