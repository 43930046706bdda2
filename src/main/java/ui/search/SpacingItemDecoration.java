/*
 * Item decoration that spaces search grid items: each item gets a dp5 inset on the left, right and
 * bottom, and a top inset that depends on its adapter position.
 */
package ui.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    public SpacingItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Views without an adapter position return -1 here and take the dp5 top inset.
        int childPosition = parent.getChildAdapterPosition(view);
        int dp15 = view.getResources().getDimensionPixelOffset(R.dimen.dp15);
        int dp5l = view.getResources().getDimensionPixelOffset(R.dimen.dp5);
        int dp5r = view.getResources().getDimensionPixelOffset(R.dimen.dp5);
        int dp5b = view.getResources().getDimensionPixelOffset(R.dimen.dp5);
        // Items at positions 0 to 3 get a larger top offset.
        if (childPosition == 0 || childPosition == 1 || childPosition == 2 || childPosition == 3) {
            // For example, position 2 gets a dp15 top inset, while position 4 gets dp5.
            outRect.set(dp5l, dp15, dp5r, dp5b);
        } else {
            int dp5t = view.getResources().getDimensionPixelOffset(R.dimen.dp5);
            outRect.set(dp5l, dp5t, dp5r, dp5b);
        }
    }
}
