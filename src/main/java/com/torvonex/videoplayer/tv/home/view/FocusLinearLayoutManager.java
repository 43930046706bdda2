package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for D-pad lists: moving past the first or last item along the list keeps
 * the focus on that item instead of letting it jump to a view outside the list.
 */
public class FocusLinearLayoutManager extends LinearLayoutManager {

    public FocusLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int position = getPosition(focused);
        int count = getItemCount();
        boolean vertical = getOrientation() == RecyclerView.VERTICAL;
        boolean forward = direction == (vertical ? View.FOCUS_DOWN : View.FOCUS_RIGHT);
        boolean backward = direction == (vertical ? View.FOCUS_UP : View.FOCUS_LEFT);
        if ((forward && position == count - 1) || (backward && position == 0)) {
            return focused;
        }
        return super.onInterceptFocusSearch(focused, direction);
    }
}
