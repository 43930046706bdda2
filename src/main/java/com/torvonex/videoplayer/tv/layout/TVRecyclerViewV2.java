/*
 * RecyclerView tuned for D-pad use. dispatchKeyEvent swallows arrow key presses during a scroll
 * when the XML attribute enables it. requestChildFocus records the direct child that took focus,
 * and onRequestFocusInDescendants sends focus back to that child when the list regains focus.
 * Recyclable holders get resetAlpha on attach and release on detach. Unlike TVRecyclerView, it
 * does no padding or layout-param scaling.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.flow.Recyclable;
import com.torvonex.videoplayer.television.R;

/**
 * A RecyclerView that can block D-pad arrow key input while it is scrolling,
 * and that restores focus to the last focused child.
 */
public class TVRecyclerViewV2 extends RecyclerView {
	/**
	 * Read once from XML in the constructor; no setter changes it later.
	 */
	private boolean blockArrowKeysWhileScrolling = false;
	/**
	 * Direct child (item view) that last contained focus, not the deeply focused view; it can be
	 * recycled and detached later, which is checked before it is reused.
	 */
	private View lastFocusedChild;

    public TVRecyclerViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVRecyclerViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The defStyle parameter is not passed here, so only attributes written on the view itself
        // are read.
        TypedArray tarr = context.obtainStyledAttributes(
            attrs, R.styleable.TVRecyclerViewV2, 0, 0
        );
        // Blocking stays off unless the layout sets it.
        blockArrowKeysWhileScrolling = tarr.getBoolean(
            R.styleable.TVRecyclerViewV2_blockArrowKeysWhileScrolling, false
        );
        tarr.recycle();
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only ACTION_DOWN is checked, so the matching ACTION_UP still reaches super. For example,
        // pressing right during a fling is swallowed and focus does not move, but the same press
        // once scrolling is idle goes through.
        if (action == KeyEvent.ACTION_DOWN &&
            (keyCode == KeyEvent.KEYCODE_DPAD_LEFT|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            && blockArrowKeysWhileScrolling
            && getScrollState() != SCROLL_STATE_IDLE) {
            // Returning true marks the event consumed, so neither children nor the focus search
            // see it.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
                                                  Rect previouslyFocusedRect) {
        // isAttachedToWindow skips a child that has been recycled off screen; in that case, or
        // when nothing was recorded, the default direction-based search chooses a descendant. If
        // the saved child refuses focus, false is returned without falling back.
        if (lastFocusedChild != null && lastFocusedChild.isAttachedToWindow())
            return lastFocusedChild.requestFocus();
        else
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Updated on each focus change inside the list, so the record always points at the most
        // recent item.
        lastFocusedChild = child;
    }

	@Override
	public void onChildAttachedToWindow(final View child) {
		super.onChildAttachedToWindow(child);
		// The holder is fetched after super has processed the attach.
		ViewHolder vh = getChildViewHolder(child);
		if (vh == null)
			return;
		if (vh instanceof Recyclable)
			((Recyclable)vh).resetAlpha();
	}

	@Override
	public void onChildDetachedFromWindow(View child) {
		super.onChildDetachedFromWindow(child);
		// release runs after super, once the view has been detached from the window.
		ViewHolder vh = getChildViewHolder(child);
		if (vh == null)
			return;
		if (vh instanceof Recyclable)
			((Recyclable)vh).release();
	}
}
