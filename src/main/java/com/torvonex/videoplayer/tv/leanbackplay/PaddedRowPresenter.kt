/*
 * Registered for SeasonCardListRow rows in the playback screen. Once ListRowPresenter has set up
 * the holder, the row view's start padding becomes lb_player_other_row_margin and its top, end and
 * bottom padding zero. An existing header view gets that start padding and keeps the rest of its
 * padding.
 */
package com.torvonex.videoplayer.tv.leanbackplay

import android.view.View
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.torvonex.videoplayer.television.R

/**
 * Row presenter that indents the row and its header by the player row margin.
 */
class PaddedRowPresenter : ListRowPresenter() {

    override fun initializeRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.initializeRowViewHolder(holder)
        val root: View = holder.view

        root.setPaddingRelative(
            root.resources.getDimensionPixelSize(
                R.dimen.lb_player_other_row_margin),
            0,0,0)

        val headerHolder = holder.headerViewHolder
        if(headerHolder!=null){
            val headerView = headerHolder.view
            headerView.setPaddingRelative(holder.view.resources.getDimensionPixelSize(
                R.dimen.lb_player_other_row_margin), headerView.paddingTop, headerView.paddingEnd, headerView.paddingBottom)
        }
    }
}
