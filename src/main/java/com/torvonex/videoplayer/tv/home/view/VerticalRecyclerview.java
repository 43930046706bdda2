/*
 * Vertical list of rows for a TV screen that keeps the focused row scrolled to the top edge and
 * paints focus drawables over its children while it holds focus. Focus enters the list itself
 * first, then onFocusChanged hands it to the first fully visible row. requestChildFocus, the
 * overridden scrollBy and alignFocusedItem each scroll by the focused row's top offset. Along the
 * way, rows fade in or out, neighbour rows are dimmed on the home page, and listeners hear of
 * position changes and of nearing the end. D-pad up/down presses are swallowed while a scroll is
 * still running.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.flow.CardBinder;
import app.glide.ScreenScaler;
import logging.Logger;
import app.widget.RecyclerScrollListener;

import com.torvonex.videoplayer.tv.layout.TVTextView;

public class VerticalRecyclerview extends RecyclerView {
    private static final String TAG = VerticalRecyclerview.class.getSimpleName();
    private Drawable focusRect;
    private Drawable shadowDrawable;
    private Drawable selectorShadowDrawable;

    private ItemChangeListener itemChangeListener;

    private boolean childFocused;
    private View lastFocusedChild;
    private RecyclerScrollListener loadMoreListener;

    private int focusLeft;
    private int scrollThreshold;
    private Interpolator interpolator;

    private boolean haveShadow = false;

    private VerticalScrollListener verticalScrollListener;

    private boolean homePage = false;

    long keyScrollDelay;
    int lastKeyAction;

    /**
     * Holds the running animator and is stored in the view's animation slot so later calls can
     * tell which fade is in progress.
     */
    private static class FadeInAnimation extends Animation {
        public final ObjectAnimator animator;
        public FadeInAnimation(ObjectAnimator animator) {
            this.animator = animator;
        }
    }

    private static class FadeOutAnimation extends Animation {
        public final ObjectAnimator animator;
        public FadeOutAnimation(ObjectAnimator animator) {
            this.animator = animator;
        }
    }

    /**
     * Repeated fade-in calls on the same view do nothing while one runs; a running fade-out is
     * cancelled and replaced.
     */
    private void fadeInView(final View view) {
        final ObjectAnimator animator;

        Animation animation = view.getAnimation();

        if (animation instanceof FadeInAnimation) {
            return ;
        }
        if (animation instanceof FadeOutAnimation) {
            ((FadeOutAnimation) animation).animator.cancel();
        }

        animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        view.setAnimation(new FadeInAnimation(animator));
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the marker lets the next fade in either direction start.
                view.setAnimation(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Mirror of fadeInView: alpha goes from 1 to 0 over 300 ms, and a running fade-in is cancelled
     * first.
     */
    private void fadeOutView(final View view) {
        final ObjectAnimator animator;

        Animation animation = view.getAnimation();

        if (animation instanceof FadeOutAnimation) {
            return ;
        }
        if (animation instanceof FadeInAnimation) {
            ((FadeInAnimation) animation).animator.cancel();
        }
        
        animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        view.setAnimation(new FadeOutAnimation(animator));
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAnimation(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public VerticalRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the focus frame and shadows sit on top of the cards.
        drawFocusDrawables(canvas);
    }

    private void drawFocusDrawables(Canvas canvas) {
        if(hasFocus()){
            focusRect.draw(canvas);
            shadowDrawable.draw(canvas);
            selectorShadowDrawable.draw(canvas);
        }
    }

    /**
     * Descendants start blocked so the list takes focus itself first; onFocusChanged then opens
     * them and picks a row.
     */
    private void init(){
        // Lets children draw beyond the list's bounds.
        setClipChildren(false);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        focusRect = getContext().getDrawable(com.torvonex.videoplayer.television.R.drawable.item_focus_rect);
        shadowDrawable = getContext().getDrawable(com.torvonex.videoplayer.television.R.drawable.cardshadow);
        selectorShadowDrawable = getContext().getDrawable(com.torvonex.videoplayer.television.R.drawable.selector_card_shadow);

        interpolator = new LinearInterpolator();
        scrollThreshold = ScreenScaler.scale(80);
        // With no item animator, adapter changes are applied without change animations.
        setItemAnimator(null);
    }

    private void loadMore(){
        if(loadMoreListener != null){
            loadMoreListener.onVisibilityChanged(false, this);
        }
    }

    /**
     * The dx and dy arguments are not used as given: dy is replaced by the focused row's top, so
     * the scroll brings that row to the top edge, and the interpolator field is used in place of
     * in. For example, with the row top at 300 and scrollThreshold below 300, the list scrolls
     * down by 300 and the row above fades out.
     */
    public void alignFocusedItem(int dx, int dy, Interpolator in){
        if(hasFocus()){
            View focusView = findFocus();
            ViewHolder holder = findContainingViewHolder(focusView);

            if(holder != null){
                dy = holder.itemView.getTop();
                // A top far above the edge means the user moved up onto a row that had scrolled
                // off, so that row fades back in.
                if (dy < -scrollThreshold) {
                    fadeInView(holder.itemView);
                } else if (dy > scrollThreshold){
                    // Moving down fades out the row directly above the focused one, which is about
                    // to leave the top edge.
                    int pos = holder.getAdapterPosition() - 1;
                    if (pos >= 0) {
                        RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(pos);
                        if (viewHolder != null) {
                            View view = viewHolder.itemView;
                            fadeOutView(view);
                        }
                    }
                }
                // The listener hears only when a real scroll is needed, not when the row is
                // already aligned.
                if (dy != 0) {
                    if (verticalScrollListener != null) {
                        verticalScrollListener.onScrollToPosition(holder.getAdapterPosition());
                    }
                }
            }
        }
        // Calls the parent directly because this class's own smoothScrollBy does nothing.
        super.smoothScrollBy(dx, dy, interpolator);
    }

    // Smooth scrolling is only started from alignFocusedItem.
    @Override
    public void smoothScrollBy(int dx, int dy, Interpolator interpolator) {
    }

    /**
     * Blocking descendants again means the next focus entry goes through onFocusChanged and its
     * row selection.
     */
    public void onFocusLost(){
        Log.e(TAG, "focus lost.");
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        childFocused = false;
        hideFocusRect();
    }

    public void hideFocusRect() {
        // Zero bounds make the focus rect draw nothing while it stays in the draw pass.
        focusRect.setBounds(0, 0, 0, 0);
        invalidate();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        Log.e(TAG,"clearFocus");
        onFocusLost();
    }

    long idleDelay = 1000;
    int actionCount = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down presses are swallowed while a scroll runs, so focus cannot run ahead of the
        // alignment scroll.
        Log.d(TAG, "dispatchKeyEvent--->" + event.getAction() + "__actionConut:" + actionCount );
        int keyCode = event.getKeyCode();
        lastKeyAction = event.getAction();
        if (lastKeyAction == KeyEvent.ACTION_DOWN && getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Releasing any key resets actionCount.
            actionCount = 0;
        } else {
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    Log.d(TAG, "back--->");
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    Log.d(TAG, "enter--->");
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_DPAD_UP:
                    Log.d(TAG, "up--->");
                    // Vertical moves set a 400 ms delay and horizontal moves 200 ms.
                    keyScrollDelay = 400;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    Log.d(TAG, "left--->");
                    keyScrollDelay = 200;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    Log.d(TAG, "right--->");
                    keyScrollDelay = 200;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Only the press sets the delay for down; repeats with other actions pass
                    // through unchanged.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d(TAG, "down--->");
                        keyScrollDelay = 400;
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        Log.e(TAG,"focusSearch");
        View newFocus = super.focusSearch(focused,direction);
        // With no current focus the result is returned as is, with no listener calls or loading.
        if(focused == null){
            return newFocus;
        }
        if(newFocus != null){
            View alignView = findContainingItemView(newFocus);
            // The new focus lies outside every row, so focus is leaving the list.
            if(alignView == null){
                onFocusLost();
                return newFocus;
            }
            Adapter adapter = getAdapter();
            if(adapter != null){
                ViewHolder alignHolder = findContainingViewHolder(alignView);
                if(alignHolder != null){
                    int pos = alignHolder.getAdapterPosition();
                    if(itemChangeListener != null){
                        itemChangeListener.onItemChanged(pos);
                    }
                    if(direction == View.FOCUS_DOWN){
                        // Moving down onto one of the last three items asks for more data; with 10
                        // items, positions 7, 8 and 9 trigger it.
                        if(pos >= adapter.getItemCount() - 3){
                            loadMore();
                        }
                    }
                }
            }
        }
        return newFocus;
    }



    @Override
    public View focusSearch(int direction) {
        Log.e(TAG,"focusSearch 1");
        return super.focusSearch(direction);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.e(TAG,"onFocusChanged " + gainFocus);
        if (gainFocus){
            // Clearing the last child forces requestChildFocus to align the row chosen below.
            lastFocusedChild = null;
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            // Assumes a LinearLayoutManager; any other layout manager makes this cast throw.
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            if (manager == null) return;
            int pos = manager.findFirstCompletelyVisibleItemPosition();
            Log.e(TAG,"onFocusChanged " + pos);
            if (pos == RecyclerView.NO_POSITION) return;//don't know which child to request focus
            ViewHolder holder = findViewHolderForAdapterPosition(pos);
            if(holder != null){
                holder.itemView.requestFocus();
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        Logger.log(TAG, "requestChildFocus__child:" + getScrollState() +" " + child + "__focused:" + focused );
        super.requestChildFocus(child, focused);
        childFocused = true;
        // Aligns when focus moves to a different row, or when the list is idle. Repeat requests
        // from the same row during a scroll are skipped, so the running scroll is not restarted.
        if (lastFocusedChild != child || getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            alignFocusedItem(0, 0, null);
        }
        lastFocusedChild = child;
        setCardAlpha(child);
    }

    /**
     * While a row has focus, any caller's dy is replaced by that row's top, so programmatic
     * scrolls also align the focused row.
     */
    @Override
    public void scrollBy(int dx, int dy) {
        if (hasFocus()) {
            ViewHolder holder = findContainingViewHolder(findFocus());
            if(holder != null){
                dy = holder.itemView.getTop();
            }
        }
        super.scrollBy(dx, dy);
    }

    /**
     * Only on the home page. The focused card row's title and inner list get full alpha when it
     * holds focus, and the row below is dimmed to half alpha.
     */
    private void setCardAlpha(View child) {
        if (!homePage) return ;
        ViewHolder holder =  findContainingViewHolder(child);
        if (holder != null && holder instanceof CardBinder.CardViewHolder) {
            CardBinder.CardViewHolder cardViewHolder = (CardBinder.CardViewHolder) holder;
            TVTextView title = cardViewHolder.itemView.findViewById(com.torvonex.videoplayer.television.R.id.card_title);
            CardRecyclerView cardRecyclerView = cardViewHolder.itemView.findViewById(com.torvonex.videoplayer.television.R.id.card_recycler_view);

            if (child.hasFocus()) {
                cardRecyclerView.setAlpha(1f);
                title.setAlpha(1f);
            }
        }
        int pos = getChildAdapterPosition(child);
        Logger.log(TAG, "getChildAdapterPosition:" + pos);
        // Looks up the row below the one that just got focus.
        holder = findViewHolderForAdapterPosition(pos + 1);



        if (holder != null && holder instanceof CardBinder.CardViewHolder) {
            CardBinder.CardViewHolder cardViewHolder = (CardBinder.CardViewHolder) holder;
            TVTextView title = cardViewHolder.itemView.findViewById(com.torvonex.videoplayer.television.R.id.card_title);
            CardRecyclerView cardRecyclerView = cardViewHolder.itemView.findViewById(com.torvonex.videoplayer.television.R.id.card_recycler_view);
            cardRecyclerView.setAlpha(0.5f);
            title.setAlpha(0.5f);
        }
    }

    public void setLoadMoreListener(RecyclerScrollListener listener){
        loadMoreListener = listener;
    }

    public void setItemChangeListener(ItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    public void setFocusLeft(int focusLeft) {
        this.focusLeft = focusLeft;
    }

    public void setHaveShadow(boolean haveShadow) {
        this.haveShadow = haveShadow;
    }

    public void setVerticalScrollListener(VerticalScrollListener verticalScrollListener) {
        this.verticalScrollListener = verticalScrollListener;
    }

    public interface VerticalScrollListener {
        void onScrollToPosition(int position);
    }

    public interface ItemChangeListener{
        void onItemChanged(int position);
    }

    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }
}
