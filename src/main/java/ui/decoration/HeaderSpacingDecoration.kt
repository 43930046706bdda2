/*
 * Gives a RecyclerView's first three positions a large scaled top offset, leaving room above the
 * first row, and every other item no top offset. All offsets are scaled through ScreenScaler. The
 * parent must have an adapter attached, or the non-null assertion throws.
 */
package ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.glide.ScreenScaler
import app.media.info.AppContextHolder
import com.torvonex.videoplayer.television.R

/**
 * The first three items get a 180px top offset, all others none; every item gets
 * 10px at the sides and at the bottom.
 */
internal class HeaderSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        rect: Rect,
        child: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(rect, child, parent, state)
        val itemPosition = parent.getChildAdapterPosition(child)
        val adapter = parent.adapter
        // Throws a NullPointerException when the RecyclerView has no adapter.
        val itemCount = adapter!!.itemCount
        val top = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_180px)
        val left = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        val right = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        val bottom = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        if (itemPosition < 3) {
            rect[left, top, right] = bottom
        } else {
            // With a top of 0, rows after the first are separated only by the 10px bottom offset
            // of the row above.
            rect[left, 0, right] = bottom
        }
    }
}
