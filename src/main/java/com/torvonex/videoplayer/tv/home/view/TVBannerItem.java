/*
 * Forces vertical focus moves inside a banner card to go between its text button and its play-full
 * layout, whatever the default search finds. Both views are looked up in onFinishInflate, so
 * focusSearch relies on inflation having completed.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;

public class TVBannerItem extends TVLinearLayout {

    private TextButton button;
    private TVLinearLayout playFullLayout;

    public TVBannerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View focusSearch(int direction) {

        Log.e("TVBannerItem", "focusSearch 1" + "---direction" + direction);
        return super.focusSearch(direction);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = findViewById(R.id.textButton);
        playFullLayout = findViewById(R.id.ll_playfull);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        Log.i("TVBannerItem", "focusSearch " + focused + ",direction= " + direction);
        View next = super.focusSearch(focused, direction);

        // A null origin skips the override.
        if (focused == null) return next;
        // Down from inside the button always lands on the play-full layout and up from inside it
        // returns to the button. Left, right and all other cases keep the default result.
        if (direction == FOCUS_DOWN) {
            if (button.hasFocus()) {
                return playFullLayout;
            }
        } else if (direction == FOCUS_UP) {
            if (playFullLayout.hasFocus()) {
                return button;
            }
        }
        return next;
    }
}
