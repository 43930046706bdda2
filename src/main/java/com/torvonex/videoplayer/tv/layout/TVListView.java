/*
 * ListView that scales its padding on construction and scales explicit child widths and heights
 * read from XML.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.glide.ScreenScaler;

public class TVListView extends ListView {
	public TVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		LayoutParams lp = super.generateLayoutParams(attrs);
		// Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and
		// pass through unchanged. For example, a width of 200 is scaled, but -1 stays -1.
		if (lp.width > 0)
			lp.width = ScreenScaler.scale(lp.width);
		if (lp.height > 0)
			lp.height = ScreenScaler.scale(lp.height);
		return lp;
	}
}
