/*
 * Wraps a watch-list grid so that the screen area takes focus as one view and then restores focus
 * inside it. Descendants are blocked until the layout gains focus. onFocusChanged then unblocks
 * them and refocuses the last recorded view, or the grid after 100 ms. A LEFT move, clearFocus and
 * releaseFocus all block descendants again, and LEFT and clearFocus first record the focused view.
 */
package com.torvonex.videoplayer.tv.watchlist.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvonex.videoplayer.television.R;

public class TVWatchListRootLayout extends RelativeLayout {

    private GridRecyclerview recyclerView;
    /**
     * View refocused on the next focus gain. clearFocus overwrites it with findFocus(), which is
     * null when nothing inside holds focus.
     */
    private View lastFocusedView;
    private FocusOutListener focusOutListener;

    public TVWatchListRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFocusBehavior();
    }

    private void setupFocusBehavior() {
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public View focusSearch(int direction) {
        Log.e("TVWatchListRootLayout", "focusSearch 1");
        return super.focusSearch(direction);
    }

    public void setFocusOutListener(FocusOutListener listener){
        focusOutListener = listener;
    }


    @Override
    public View focusSearch(View focused, int direction) {
        Log.e("TVWatchListRootLayout", "focusSearch");
        View view = super.focusSearch(focused, direction);

        if (focused == null) {
            return view;
        }

        if (direction == View.FOCUS_LEFT) {
            Log.e("TVWatchListRootLayout", "LEFT_out");
            lastFocusedView = focused;
            clearFocus();

        }

        // The search result is still returned after clearing, so focus goes to the view the
        // platform found to the left.
        return view;
    }


    public void releaseFocus() {
        // Calls the superclass directly so that the recorded lastFocusedView is kept instead of
        // being overwritten by findFocus().
        super.clearFocus();
        handleFocusLost();
    }

    @Override
    public void clearFocus() {
        lastFocusedView = findFocus();
        super.clearFocus();
        handleFocusLost();
    }

    private void handleFocusLost() {
        Log.e("TVWatchListRootLayout", "focus lost.");
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view with recycler_view must be a GridRecyclerview, or this assignment throws.
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.e("TVWatchListRootLayout", "onFocusChanged：" + gainFocus);
        if (gainFocus) {
            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (lastFocusedView != null) {
                // The grid blocks its own descendants whenever focus leaves it, so it is unblocked
                // first. Otherwise the recorded item could not take focus.
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                lastFocusedView.requestFocus();
            } else {
                requestFocusDelayed(recyclerView);
            }
        }
    }

    public void requestFocusDelayed(final View target) {
        // Handler() binds to the calling thread's looper, here the UI thread running
        // onFocusChanged, so the focus request runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.requestFocus();
                }
            }
        }, 100); // 延迟 100 毫秒
    }


    public interface FocusOutListener{

    }

}
