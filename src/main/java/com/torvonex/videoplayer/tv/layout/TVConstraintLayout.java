/*
 * ConstraintLayout that passes its own padding to ScreenScaler.scalePadding at construction, and
 * passes each child's inflated layout params to ScreenScaler.scaleLayoutParams.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.glide.ScreenScaler;

public class TVConstraintLayout extends ConstraintLayout {
	public TVConstraintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// super parses the XML attributes first, so scaling works on the values the layout file
		// declared.
		LayoutParams lp = super.generateLayoutParams(attrs);
		ScreenScaler.scaleLayoutParams(lp);
		return lp;
	}
}
