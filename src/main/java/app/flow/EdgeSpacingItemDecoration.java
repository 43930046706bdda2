/*
 * Sets per-item offsets in a RecyclerView by giving every item the fixed margins, then swapping in
 * edge values based on the layout manager and the position. In a vertical grid, an item spanning
 * two cells gets no offset at all, span index 0 takes the left edge and span index 1 takes the
 * right edge. A horizontal grid keeps the plain margins. In a linear list, the first and last
 * items take the top and bottom edges when the list is vertical, or the left and right edges when
 * it is horizontal.
 */
package app.flow;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Default spacing applied on every side of each item before any edge rule runs.
     */
    private int marginTop, marginBottom, marginLeft, marginRight;
    /**
     * Replacement offsets for the side of an item that faces the list boundary.
     */
    private int edgeTop, edgeBottom, edgeLeft, edgeRight;

    public EdgeSpacingItemDecoration(int marginLeft, int marginTop, int marginRight, int marginBottom,
                                     int edgeLeft, int edgeTop, int edgeRight, int edgeBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;

        this.edgeLeft = edgeLeft;
        this.edgeTop = edgeTop;
        this.edgeRight = edgeRight;
        this.edgeBottom = edgeBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // 设置item的间距情况
        outRect.left = marginLeft;
        outRect.top = marginTop;
        outRect.right = marginRight;
        outRect.bottom = marginBottom;

        // The parent must use a LinearLayoutManager or a subclass of it; any other manager fails
        // this cast with a ClassCastException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final int spanCount = gridLayoutManager.getSpanCount();
            final int position = parent.getChildAdapterPosition(view);
            // A view without an adapter position, such as one being removed, keeps the plain
            // margins.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            spanSizeLookup.getSpanGroupIndex(position, spanCount);
            final int spanSize = spanSizeLookup.getSpanSize(position);
            final int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
            final int orientation = layoutManager.getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // 占两格的item不设置间距
                if (spanSize == 2) {
                    outRect.left = 0;
                    outRect.top = 0;
                    outRect.right = 0;
                    outRect.bottom = 0;
                    return;
                }
                // With two spans, index 0 is the left column and index 1 the right column, so each
                // outer side gets its edge value while the inner sides keep the margins.
                if (spanIndex == 0) {
                    outRect.left = edgeLeft;
                }
                if (spanIndex == 1) {
                    outRect.right = edgeRight;
                }
            }
        } else {
            // The item count comes from the layout manager, so the last-item test uses the count
            // at layout time.
            final int itemCount = layoutManager.getItemCount();
            final int orientation = layoutManager.getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                if (parent.getChildAdapterPosition(view) == 0) { // 第一行使用顶部边缘间距
                    outRect.top = edgeTop;
                }
                // With 5 items, only position 4 gets edgeBottom; with a single item, position 0
                // gets both edgeTop and edgeBottom.
                if (parent.getChildAdapterPosition(view) == itemCount - 1) { // 最后一行使用底部边缘间距
                    outRect.bottom = edgeBottom;
                }
            } else {
                if (parent.getChildAdapterPosition(view) == 0) { // 第一列使用左边缘间距
                    outRect.left = edgeLeft;
                }
                if (parent.getChildAdapterPosition(view) == itemCount - 1) { // 最后一列使用右边缘间距
                    outRect.right = edgeRight;
                }
            }
        }
    }
}
