/*
 * FrameLayout that hands its padding to ScreenScaler.scalePadding on construction, and each
 * child's XML-generated layout params to ScreenScaler.scaleLayoutParams.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.glide.ScreenScaler;

public class TVFrameLayout extends FrameLayout {
	public TVFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Scaling runs after super so margins and sizes from XML are already set.
		LayoutParams lp = super.generateLayoutParams(attrs);
		ScreenScaler.scaleLayoutParams(lp);
		return lp;
	}
}
