/*
 * Keeps a TV menu list from handing focus to its items until the list itself is focused, and then
 * moves focus to one chosen item. The constructor blocks descendants. onFocusChange asks the
 * GainFocusListener for an adapter index, notifies it, and posts a short delayed task that
 * unblocks descendants and focuses that item. focusSearch decides per direction whether focus may
 * leave the list; when it leaves, focusSearch blocks descendants again and reports to the
 * FocusLostListener, and clearFocus does the same. getChildDrawingOrder draws the focused child
 * last so it sits above its neighbours.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.tv.layout.TVRecyclerView;

public class MenuRecyclerView extends TVRecyclerView implements View.OnFocusChangeListener {

    private static final String TAG = MenuRecyclerView.class.getSimpleName();

    public MenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private GainFocusListener gainFocusListener;

    public MenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this flag the framework never consults getChildDrawingOrder below.
        setChildrenDrawingOrderEnabled(true);
        setItemAnimator(null);
        setFocusable(true);
        //列表自身获取焦点之前，屏蔽子View获取焦点
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnFocusChangeListener(this);
    }

    private FocusLostListener focusLostListener;

    /**
     * The GainFocusListener must be set before the list gains focus with a layout manager
     * attached.
     */
    private void requestItemFocus(RecyclerView.ViewHolder holder) {

        // new Handler() binds to the calling thread's looper, so this must run on a looper thread
        // such as the UI thread; the task runs 10 ms later, after the current focus callback has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //允许子View获取焦点后，再让目标item请求焦点
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                // requestFocus returns false if the item view can't take focus; the result is only
                // logged and nothing retries.
                boolean isChooes = holder.itemView.requestFocus();
                Log.e(TAG, "isChooes:" + isChooes);
            }
        }, 10);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        Log.e(TAG, "clearFocus");
        //屏蔽子View获取焦点
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // This always passes a null view and FOCUS_DOWN, so the listener can't tell which key or
        // view caused the loss.
        if (focusLostListener != null) {
            focusLostListener.onFocusLost(null, View.FOCUS_DOWN);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        Log.e(TAG, "focusSearch");
        View nextView = super.focusSearch(focused, direction);
        // With no focused origin there is nothing to hold, so the default result passes through.
        if (focused == null) return nextView;
        if (nextView != null) {
            //下一个焦点不在列表内
            if (findContainingItemView(nextView) == null) {
                //不允许焦点在垂直方向移出
                if (!canFocusOutVertical && (direction == FOCUS_DOWN || direction == FOCUS_UP)) {
                    return focused;
                }

                //不允许焦点在水平方向移出
                if (!canFocusOutHorizontal && (direction == FOCUS_LEFT || direction == FOCUS_RIGHT)) {
                    return focused;
                }

                //屏蔽子item焦点的寻找
                setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                if (focusLostListener != null) {
                    focusLostListener.onFocusLost(focused, direction);
                }
            }
        } else {
            //寻找失败且方向为右时，保持当前焦点
            if (direction == FOCUS_RIGHT) {
                setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                return focused;
            }
        }

        return nextView;
    }

    @Override
    public View focusSearch(int direction) {
        Log.e(TAG, "focusSearch 1");
        return super.focusSearch(direction);
    }

    /**
     * 让聚焦的View 始终在最后面，不被上一条同状态的覆盖掉
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Example: 4 children with the focused one at index 1. Drawing positions 0, 1, 2, 3 map to
        // 0, 2, 3, 1, so the focused child is drawn last.
        View focusView = getFocusedChild();
        if (focusView == null) {
            return super.getChildDrawingOrder(childCount, drawingPosition);
        } else {
            int position = indexOfChild(focusView);
            if (drawingPosition == childCount - 1) {
                return position;
            }

            if (drawingPosition < position) {
                return drawingPosition;
            } else {
                return drawingPosition + 1;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (getLayoutManager() == null) {
            return;
        }
        if (hasFocus) {
            // holder is null when the requested adapter position is not laid out, for example
            // scrolled off screen; nothing is focused then and descendants stay blocked.
            RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(gainFocusListener.getNeedFocusIndex());
            if (holder != null) {
                gainFocusListener.onGainFocus(holder.itemView, holder.itemView);
                requestItemFocus(holder);
            }
        }
        Log.e(TAG, "onFocusChange1 " + hasFocus);
    }

    public interface FocusLostListener {
        void onFocusLost(View currentfocusView, int direction);
    }

    public interface GainFocusListener {
        int getNeedFocusIndex();

        void onGainFocus(View currentfocusView, View rootView);
    }

    /**
     * Both default to true, so focus may leave in all four directions until a setter restricts it.
     */
    private boolean canFocusOutVertical = true;
    private boolean canFocusOutHorizontal = true;
    private int lastFocusIndex = 0;

    public void setCanFocusOutVertical(boolean canFocusOutVertical) {
        this.canFocusOutVertical = canFocusOutVertical;
    }

    public void setCanFocusOutHorizontal(boolean focusOutHorizontal) {
        this.canFocusOutHorizontal = focusOutHorizontal;
    }

    public void setFocusLostListener(FocusLostListener focusLostListener) {
        this.focusLostListener = focusLostListener;
    }

    public void setGainFocusListener(GainFocusListener gainFocusListener) {
        this.gainFocusListener = gainFocusListener;
    }


}
