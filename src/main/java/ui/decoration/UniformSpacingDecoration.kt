/*
 * Applies the same scaled 10px offset to all four sides of every item, whatever its position.
 * Because each item adds its own offset, neighbouring items end up 20px apart after scaling.
 */
package ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.glide.ScreenScaler
import app.media.info.AppContextHolder
import com.torvonex.videoplayer.television.R

internal class UniformSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        rect: Rect,
        child: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(rect, child, parent, state)
        val left = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        val right = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        val bottom = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_10px)
        // The inline lookup for the top argument resolves the same 10px dimension as the other
        // three sides.
        rect[left, ScreenScaler.getScaledDimension(
            AppContextHolder.getAppContext(),
            R.dimen.dimens_10px
        ), right] = bottom
    }

}
