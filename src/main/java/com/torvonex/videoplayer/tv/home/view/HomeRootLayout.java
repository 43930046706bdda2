/*
 * Root layout of the home screen that hands every focus search to the hosting HomeActivity's
 * findNextFocus, so it must be inflated with a HomeActivity context. superFocusSearch exposes the
 * default search for that activity to fall back on.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.layout.TVRelativeLayout;

public class HomeRootLayout extends TVRelativeLayout {


    public HomeRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View superFocusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The cast fails if the context is not a HomeActivity, such as a wrapping context.
        return ((HomeActivity) getContext()).findNextFocus(focused, direction);
    }
}
