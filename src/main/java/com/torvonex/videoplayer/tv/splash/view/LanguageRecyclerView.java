/*
 * Keeps D-pad focus inside a language list. Moves between items follow the platform search. A move
 * that would leave the items either goes down to the view given to setFocusDownView or stays on
 * the current item.
 */
package com.torvonex.videoplayer.tv.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.torvonex.videoplayer.tv.layout.TVRecyclerView;

public class LanguageRecyclerView extends TVRecyclerView {
    private final static String logTag = LanguageRecyclerView.class.getSimpleName();

    /**
     * Target for downward moves out of the list. While it is null, DOWN at the edge finds no view
     * and focus does not move.
     */
    private View focusDownView;

    public LanguageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public LanguageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public View focusSearch(View focused, int direction) {
        Log.e(logTag, "focusSearch");
        final View view = super.focusSearch(focused, direction);

        if (null == focused) {
            Log.e(logTag, "focused");
            return view;
        }

        // When a candidate exists but findContainingItemView(view) is null, DOWN goes to the view from setFocusDownView,
        // which may be null. Any other direction keeps the current item focused.
        if (view != null && findContainingItemView(view) == null) {
            Log.e(logTag, "nextFocusItemView:" + view);

            if (direction == View.FOCUS_DOWN) {
                return focusDownView;
            } else {
                return focused;
            }
        }

        return view;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

        // child is the list's direct child that holds the newly focused view, so its view holder
        // gives the adapter position of the focused item, which is only logged.
        int position = findContainingViewHolder(child).getAdapterPosition();
        Log.e(logTag, "requestChildFocus_position:" + position);
    }

    public void setFocusDownView(View view) {
        focusDownView = view;
    }
}
