package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import app.flow.ClickListenerProvider;
import app.widget.RecyclerScrollListener;

/**
 * One horizontal row of cards. It remembers the adapter position of the card that last held focus,
 * reports focus leaving the row to its click listener, and asks its load-more listener for the
 * page before the items when scrolled to the start, and for the next page at the end.
 */
public class CardRecyclerView extends RecyclerView implements ClickListenerProvider {
    private OnlineResource.ClickListener listener;
    private RecyclerScrollListener loadMoreListener;
    private int lastPosition = NO_POSITION;
    private View lastFocusedChild;

    public CardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (loadMoreListener == null || dx == 0) return;
                if (dx > 0 && !canScrollHorizontally(1)) {
                    loadMoreListener.onVisibilityChanged(false, CardRecyclerView.this);
                } else if (dx < 0 && !canScrollHorizontally(-1)) {
                    loadMoreListener.onVisibilityChanged(true, CardRecyclerView.this);
                }
            }
        });
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        lastFocusedChild = child;
        lastPosition = getChildAdapterPosition(child);
    }

    /**
     * Focus moving from a card of this row to a view outside it is reported as the card losing
     * focus.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusWatcher = (oldFocus, newFocus) -> {
        if (listener != null && lastFocusedChild != null && isInRow(oldFocus) && !isInRow(newFocus)) {
            listener.onItemFocusLost(lastPosition, lastFocusedChild);
        }
    };

    private boolean isInRow(View view) {
        return view != null && (view == this || findContainingItemView(view) != null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusWatcher);
        super.onDetachedFromWindow();
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setListener(OnlineResource.ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public OnlineResource.ClickListener getClickListener() {
        return listener;
    }

    public void setLoadMoreListener(RecyclerScrollListener listener) {
        this.loadMoreListener = listener;
    }

    public void setHaveShadow(boolean haveShadow) {
        // Room for the focused card's shadow outside the row's bounds.
        setClipChildren(!haveShadow);
        setClipToPadding(!haveShadow);
    }

    /**
     * Left inset of the first card, lined up with the row title.
     */
    public void setOffset(int offset) {
        setPadding(offset, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setClipToPadding(false);
    }
}
