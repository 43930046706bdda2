/*
 * Wraps the detail page's play, episodes and watchlist buttons in one focusable container that
 * blocks its children from focus until the container itself is focused. On gaining focus it
 * unblocks them and hands focus to the play button, and clearing focus blocks them again. Its
 * focus search keeps focus where it is when moving down would reach nothing or would reach a
 * VerticalRecyclerview whose adapter has no items.
 */
package com.torvonex.videoplayer.tv.detail.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.view.VerticalRecyclerview;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;

/**
 * Handle the focus of the buttons layout
 */

public class DetailButtonLayout extends TVLinearLayout {

    private TVLinearLayout playLayout, episodesLayout, watchlistLayout;

    public DetailButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setFocusable(true);
        // Blocking descendants makes the layout itself the focus target, so onFocusChanged can
        // choose which child gets focus first.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        Log.e("DetailButtonLayout", "clearFocus");
        // Re-blocks the children so the next time focus enters, it lands on the container and is
        // routed to the play button again.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    @Override
    public View focusSearch(int direction) {
        Log.e("DetailButtonLayout", "focusSearch 1---direction" + direction);
        return super.focusSearch(direction);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playLayout = findViewById(R.id.ll_play);
        episodesLayout = findViewById(R.id.ll_episodes);
        watchlistLayout = findViewById(R.id.ll_watchlist);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.e("DetailButtonLayout", "onFocusChanged：" + gainFocus);
        if (gainFocus) {
            // Unblocking must come before requestFocus, or the play button could not take focus
            // while descendants are still blocked.
            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            playLayout.requestFocus();
        }
    }


    @Override
    public View focusSearch(View focused, int direction) {
        Log.e("DetailButtonLayout", "focusSearch");
        View view = super.focusSearch(focused, direction);
        // With no focused view there is nothing to keep focus on, so the layout drops focus and
        // returns the default result.
        if (focused == null) {
            clearFocus();
            return view;
        } else {
            if (direction == View.FOCUS_DOWN) {
                // Returning the focused view keeps focus on the current button when nothing lies
                // below.
                if (view == null) {
                    return focused;
                } else {
                    if (view instanceof VerticalRecyclerview) {
                        RecyclerView.Adapter adapter = ((VerticalRecyclerview) view).getAdapter();
                        int showingCount = adapter != null ? adapter.getItemCount() : 0;
                        // An empty or adapter-less list below would hold no focusable rows, so
                        // focus stays on the current button.
                        if (showingCount == 0)
                            return focused;
                        else return view;
                    }
                }
            }
        }

        return super.focusSearch(focused, direction);
    }
}
