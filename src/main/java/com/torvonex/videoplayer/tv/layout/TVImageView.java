/*
 * ImageView whose XML padding is passed to ScreenScaler.scalePadding once, right after
 * construction.
 */
package com.torvonex.videoplayer.tv.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.glide.ScreenScaler;

@SuppressLint("AppCompatCustomView")
public class TVImageView extends ImageView {
	public TVImageView(Context context, AttributeSet attrs) {
		// The base constructor must finish first so the padding attributes have already been
		// applied when they are scaled.
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}
}
