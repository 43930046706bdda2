/*
 * Linear layout that measures normally and then reports a height larger by ScreenScaler.scale(83),
 * keeping the width; padding and child params are scaled by TVLinearLayout.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;

import app.glide.ScreenScaler;

public class TVCardLayout extends TVLinearLayout {
    public TVCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The extra height is added after super.onMeasure, so children were measured without it.
        setMeasuredDimension(getMeasuredWidth(),
                getMeasuredHeight() + ScreenScaler.scale(83));
    }
}
