/*
 * RecyclerView for a search hot list that hands rightward focus moves to its parent. It logs focus
 * searches and focus changes. Every other direction uses the default RecyclerView search.
 */
package com.torvonex.videoplayer.tv.search.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TVHotListView extends RecyclerView {

    private Context context;

    public TVHotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {

    }

    @Override
    public View focusSearch(int direction) {
        Log.e("TVHotListView", "focusSearch 1---direction" + direction);
        return super.focusSearch(direction);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.e("TVHotListView", "onFocusChanged：" + gainFocus );

    }



    @Override
    public View focusSearch(View focused, int direction) {
        Log.e("TVHotListView", "focusSearch");
        if (direction == View.FOCUS_RIGHT) {
            // Asking the parent means an enclosing layout such as TVSearchLayout decides where
            // RIGHT goes, instead of the list picking a neighbouring item.
            return getParent().focusSearch(focused,direction);
        }
        return super.focusSearch(focused, direction);
    }


}
