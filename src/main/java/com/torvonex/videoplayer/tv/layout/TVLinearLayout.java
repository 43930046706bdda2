/*
 * LinearLayout that scales its padding at construction and each child's inflated layout params;
 * TVCardLayout inherits both behaviours.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.glide.ScreenScaler;

public class TVLinearLayout extends LinearLayout {
	public TVLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// The scaled params are what the child keeps for every later measure pass.
		LayoutParams lp = super.generateLayoutParams(attrs);
		ScreenScaler.scaleLayoutParams(lp);
		return lp;
	}
}
