/*
 * Sets per-item spacing for a RecyclerView from scaled dimension resources, which gives every item
 * 10px offsets on the left and right. Every dimension is resolved through ScreenScaler on each
 * call. The first three adapter positions get a smaller bottom offset than the rest.
 */
package ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.glide.ScreenScaler
import app.media.info.AppContextHolder
import com.torvonex.videoplayer.television.R

/**
 * The first three items get a 20px top and 10px bottom offset, all others 20px at top and bottom.
 */
internal class FirstRowSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        rect: Rect,
        child: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(rect, child, parent, state)
        // A child without an adapter position yields RecyclerView.NO_POSITION (-1), which is below
        // 3, so it gets the first-row offsets.
        val itemPosition = parent.getChildAdapterPosition(child)
        val top = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_20px)
        val left = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        val right = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        val bottom = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        if (itemPosition < 3) {
            // The indexed-set form calls Rect.set(left, top, right, bottom); for position 2 this
            // gives scaled 10, 20, 10 and 10px.
            rect[left, top, right] = bottom
        } else {
            // For position 3 and beyond, top and bottom are both the scaled 20px value, so later
            // rows sit 40px apart.
            rect[left, ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_20px), right] =
                ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_20px)
        }
    }

}
