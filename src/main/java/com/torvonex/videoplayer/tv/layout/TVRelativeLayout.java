/*
 * RelativeLayout that scales its padding at construction and scales each child's layout params as
 * they are generated from XML attributes.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.glide.ScreenScaler;

public class TVRelativeLayout extends RelativeLayout {
	public TVRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// super resolves the relative rules and sizes before the scaling step adjusts the numeric
		// values.
		LayoutParams lp = super.generateLayoutParams(attrs);
		ScreenScaler.scaleLayoutParams(lp);
		return lp;
	}
}
