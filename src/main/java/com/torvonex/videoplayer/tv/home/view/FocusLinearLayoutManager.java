package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager that keeps focus on the last item when the user presses on past the end of
 * the list (DOWN for a vertical list, RIGHT for a horizontal one), instead of letting it jump out.
 */
public class FocusLinearLayoutManager extends LinearLayoutManager {

    public FocusLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int forward = getOrientation() == VERTICAL ? View.FOCUS_DOWN : View.FOCUS_RIGHT;
        if (direction == forward) {
            View item = findContainingItemView(focused);
            if (item != null && getPosition(item) == getItemCount() - 1) {
                return focused;
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }
}
