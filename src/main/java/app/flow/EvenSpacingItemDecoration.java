/*
 * Computes item offsets for a RecyclerView so that outer items get edge spacing and inner items
 * get margins, working only from adapter position and span count. Each item starts with the
 * margins. In a grid, position modulo spanCount gives the column (or the row when horizontal), and
 * the first and last lines are found from the position and the remainder itemCount % spanCount.
 * Vertical grids of three or more spans then rebalance left and right so every column gets about
 * the same horizontal share. Linear lists put edge values on both cross-axis sides and at the
 * first and last item.
 */
package app.flow;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EvenSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * item之间的间距
     */
    private int marginTop, marginBottom, marginLeft, marginRight;

    /**
     * 列表边缘的间距
     */
    private int edgeTop, edgeBottom, edgeLeft, edgeRight;

    public EvenSpacingItemDecoration(int marginLeft, int marginTop, int marginRight, int marginBottom, int edgeLeft,
                                     int edgeTop, int edgeRight, int edgeBottom) {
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
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemCount, spanCount, layoutOrientation;
        // 设置item的间距情况
        outRect.left = marginLeft;
        outRect.top = marginTop;
        outRect.right = marginRight;
        outRect.bottom = marginBottom;

        // The parent must use a LinearLayoutManager or a subclass of it, or this cast throws a
        // ClassCastException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            itemCount = layoutManager.getItemCount();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            spanCount = gridLayoutManager.getSpanCount();
            // 最后一行(列)的item数量，为0表示已排满
            int lastBottomSize = itemCount % spanCount;
            final int position = parent.getChildAdapterPosition(view);

            layoutOrientation = layoutManager.getOrientation();
            if (layoutOrientation == LinearLayoutManager.VERTICAL) {
                // The column comes from the position alone, which holds only when every item takes
                // one span; with spanCount 3, position 4 is column 1.
                int column = position % spanCount;
                if (column == 0) { // 第一列使用左边缘间距
                    outRect.left = edgeLeft;
                }

                if (position < spanCount) { // 第一行使用顶部边缘间距
                    outRect.top = edgeTop;
                }
                // nextColumn is 0 when the position ends its row; with spanCount 3, that is
                // positions 2, 5, 8 and so on.
                int nextColumn = (position + 1) % spanCount;
                if (nextColumn == 0) { // 最后一列使用右边缘间距
                    outRect.right = edgeRight;
                }

                // 最后一行使用底部边缘间距
                if ((lastBottomSize == 0) && (position > itemCount - spanCount - 1)) {
                    // With 7 items in 3 columns, lastBottomSize is 1, so only position 6 (greater
                    // than 7 - 1 - 1 = 5) takes edgeBottom; with 6 items the remainder is 0, and
                    // positions 3 to 5 (greater than 6 - 3 - 1 = 2) do.
                    outRect.bottom = edgeBottom;
                } else if ((lastBottomSize != 0) && (position > itemCount - lastBottomSize - 1)) {
                    outRect.bottom = edgeBottom;
                }
                // Only grids of three or more columns are rebalanced; narrower grids keep the edge
                // and margin values set above.
                if (spanCount >= 3) {
                    // 让每个item的左右间距之和相同
                    float totalSpacing = edgeLeft + edgeRight + (marginRight + marginLeft) * (spanCount - 1);
                    // childSize is each column's share of all horizontal spacing: edges 20 and 20,
                    // margins 10 and 10, and spanCount 4 give (40 + 20 * 3) / 4 = 25.
                    int childSize = (int) (totalSpacing * 1.0f / spanCount);
                    if (column == 0) {
                        // The first column keeps its left edge and takes the rest of the share on
                        // the right, floored at zero: 25 - 20 = 5.
                        outRect.right = Math.max(0, childSize - outRect.left);
                    } else if (nextColumn == 0) {
                        // The last column keeps its right edge and takes the rest on the left, the
                        // mirror of the first column, which gives 5 in the same example.
                        outRect.left = Math.max(0, childSize - outRect.right);
                    } else {
                        // Middle columns split the share evenly, truncated to an int, so 25 gives
                        // 12 on each side.
                        outRect.left = outRect.right = (int) (childSize / 2.0f);
                    }
                }
            } else {
                // In a horizontal grid spanCount counts rows, so the first spanCount positions
                // fill the first column.
                if (position < spanCount) { // 第一列使用左边缘间距
                    outRect.left = edgeLeft;
                }
                // Items fill each column top to bottom, so the row is the position modulo
                // spanCount.
                int row = position % spanCount;
                if (row == 0) { // 第一行使用顶部边缘间距
                    outRect.top = edgeTop;
                }

                // 最后一列使用右边缘间距
                if ((lastBottomSize == 0) && (position > itemCount - spanCount - 1)) {
                    // The same remainder rule as the vertical bottom edge, applied here to the
                    // last column.
                    outRect.right = edgeRight;
                } else if ((lastBottomSize != 0) && (position > itemCount - lastBottomSize - 1)) {
                    outRect.right = edgeRight;
                }
                if ((position + 1) % spanCount == 0) { // 最后一行使用底部边缘间距
                    // The position ends its column, such as position 5 with spanCount 3.
                    outRect.bottom = edgeBottom;
                }

            }
        } else {
            itemCount = layoutManager.getItemCount();
            layoutOrientation = layoutManager.getOrientation();
            if (layoutOrientation == LinearLayoutManager.VERTICAL) {
                if (parent.getChildAdapterPosition(view) == 0) { // 第一行使用顶部边缘间距
                    outRect.top = edgeTop;
                }
                if (parent.getChildAdapterPosition(view) == itemCount - 1) { // 最后一行使用底部边缘间距
                    outRect.bottom = edgeBottom;
                }
                // Every item in a vertical list touches both side edges, so the edges replace the
                // side margins for all items.
                outRect.left = edgeLeft;
                outRect.right = edgeRight;
            } else {
                if (parent.getChildAdapterPosition(view) == 0) { // 第一列使用左边缘间距
                    outRect.left = edgeLeft;
                }
                if (parent.getChildAdapterPosition(view) == itemCount - 1) { // 最后一列使用右边缘间距
                    outRect.right = edgeRight;
                }
                // Every item in a horizontal list touches the top and bottom edges, so the edges
                // replace those margins for all items.
                outRect.top = edgeTop;
                outRect.bottom = edgeBottom;
            }
        }
    }

}
