/*
 * Makes a grid take focus as one view and then pass it to an item. Descendants are blocked until
 * the grid itself gains focus, and onFocusChanged then unblocks them and focuses the first visible
 * item. When a move would leave the items, focusSearch blocks them again and hands focus to
 * nextFocusView. Scroll calls made while an item is focused are rewritten so that the item lines
 * up near the grid's top edge, and requestChildFocus starts this for every newly focused item.
 */
package com.torvonex.videoplayer.tv.watchlist.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.glide.ScreenScaler;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVRecyclerViewV2;

public class GridRecyclerview extends TVRecyclerViewV2 {

    private static final String logTag = GridRecyclerview.class.getSimpleName();
    /**
     * Set to true by requestChildFocus and back to false when focusSearch sees focus leaving the
     * items. resetFocusState also invalidates so the view redraws.
     */
    private boolean childFocused;
    private int focusLeft;
    /**
     * View that gets focus when a move leaves the grid's items. While it is null, the platform's
     * candidate is returned instead.
     */
    private View nextFocusView;

    private void resetFocusState() {
        childFocused = false;
        invalidate();
    }
    public GridRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocusSetup();
    }

    public void setNextFocusView(View view) {
       nextFocusView = view;
    }


    private void initFocusSetup() {
        setFocusable(true);

        // 阻止子项获得焦点
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }


    /**
     * 焦点将移出列表时，交给 nextFocusView。
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocusItemView = super.focusSearch(focused, direction);
        if (focused == null) {
            return nextFocusItemView;
        }

        if (nextFocusItemView != null) {
            View parent = findContainingItemView(nextFocusItemView);
            // A null findContainingItemView(candidate) is treated as focus leaving the grid. Descendants are blocked
            // again so that re-entry goes through onFocusChanged.
            if (parent == null) {
                resetFocusState();
                setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

                if (nextFocusView != null) {
                    nextFocusView.requestFocus();

                    return nextFocusView;
                }

                return nextFocusItemView;
            } else {
                if (direction == View.FOCUS_DOWN) {
                    RecyclerView.Adapter adapter = getAdapter();
                    if (adapter != null) {
                        RecyclerView.ViewHolder viewHolder = findContainingViewHolder(parent);
                        if (viewHolder != null) {
                            viewHolder.getAdapterPosition();
                            adapter.getItemCount();
                        }
                    }
                }
            }
        }


        return nextFocusItemView;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.e(logTag, "onFocusChanged：" + gainFocus);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {

            // Items can take focus only after this switch. Under FOCUS_BLOCK_DESCENDANTS the
            // itemView.requestFocus call below would be refused.
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

            // 当整体获得焦点时，把焦点交给一个可见项
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            if (layoutManager == null) return;
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();

            // Falls back to findFirstVisibleItemPosition when findFirstCompletelyVisibleItemPosition gives NO_POSITION. If both give NO_POSITION, nothing gets
            // focused.
            if (position == RecyclerView.NO_POSITION) {
                position = layoutManager.findFirstVisibleItemPosition();
            }

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(position);

            if (viewHolder == null) return;

            View itemView = viewHolder.itemView;
            if (itemView == null) {
                return;
            }

            itemView.requestFocus();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void scrollBy(int x, int y) {
        // The requested y is replaced by the focused item's top relative to the grid. For an item
        // whose top is at 240 px, the grid scrolls 240 px and that item ends at the top edge,
        // whatever y the caller passed.
        if (hasFocus()) {
            RecyclerView.ViewHolder holder = findContainingViewHolder(findFocus());
            if (holder != null) {
                y = holder.itemView.getTop();
            }
        }

        super.scrollBy(x, y);
    }

    @Override
    public void smoothScrollBy(int dx, int dy, Interpolator interpolator) {
        if (hasFocus()) {
            RecyclerView.ViewHolder holder = findContainingViewHolder(findFocus());
            if (holder != null) {
                // Aligns like scrollBy but leaves a scaled gap above the item. An item top of 240
                // px with the gap scaled to 15 px scrolls by 225 px.
                dy = holder.itemView.getTop() - ScreenScaler.getScaledDimension(getContext(), R.dimen.dimens_15px);
            }
        }

        super.smoothScrollBy(dx, dy, interpolator);
    }

    public void setFocusLeft(int left) {
        focusLeft = left;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        childFocused = true;

        int width = focused.getWidth();
        int height = focused.getHeight();

        if (focusLeft == 0) {
            ScreenScaler.getScaledDimension(getContext(), R.dimen.focus_rect_left);
        }

        if (height > width) {
            ScreenScaler.getScaledDimension(getContext(), R.dimen.focus_rect_portrait_top);
        } else {
            ScreenScaler.getScaledDimension(getContext(), R.dimen.focus_rect_top);
        }

        // A zero offset is passed because the overridden smoothScrollBy replaces dy with the
        // distance that brings the newly focused item near the top.
        smoothScrollBy(0, 0);
    }
}
