package com.torvonex.videoplayer.tv.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of seek thumbnails above the playback timeline. Leanback's ThumbsBar holds the
 * slots and their bitmaps (setThumbBitmap, getThumbBitmap, clearThumbBitmaps); this class
 * gives it the name the player layouts use.
 */
public class ThumbsBar extends androidx.leanback.widget.ThumbsBar {
	public ThumbsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThumbsBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
