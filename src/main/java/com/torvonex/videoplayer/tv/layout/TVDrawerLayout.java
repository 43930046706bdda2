/*
 * DrawerLayout that scales its own padding once when it is constructed, and scales every child's
 * layout params as they are generated from XML attributes.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import app.glide.ScreenScaler;

public class TVDrawerLayout extends DrawerLayout {
	public TVDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}

	@Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        ViewGroup.LayoutParams lp = super.generateLayoutParams(attrs);
        // DrawerLayout's params extend MarginLayoutParams, which is what the cast relies on; the
        // declared return type is only ViewGroup.LayoutParams, so it must be narrowed.
        ScreenScaler.scaleLayoutParams((ViewGroup.MarginLayoutParams) lp);
        return lp;
    }
}
