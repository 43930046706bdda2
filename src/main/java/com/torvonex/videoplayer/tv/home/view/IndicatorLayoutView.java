package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under the banner, one per page; the dot of the page shown is drawn wide and opaque.
 */
public class IndicatorLayoutView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = 0x80FFFFFF;

    private int count;
    private int dotWidth = 24;
    private int dotHeight = 6;
    private int selected;
    private ViewPager viewPager;

    public IndicatorLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Follows the pager's page changes; the page index is taken modulo count.
     */
    public void setupWithViewPager(ViewPager pager, int count) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        selected = pager.getCurrentItem();
        setCount(count);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotWidth, dotHeight);
            params.leftMargin = dotHeight;
            dot.setLayoutParams(params);
            addView(dot);
        }
        updateDots();
    }

    public int getDotWidth() {
        return dotWidth;
    }

    public void setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
    }

    public int getDotHeight() {
        return dotHeight;
    }

    public void setDotHeight(int dotHeight) {
        this.dotHeight = dotHeight;
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean current = count > 0 && i == selected % count;
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dotHeight / 2f);
            shape.setColor(current ? SELECTED_COLOR : NORMAL_COLOR);
            View dot = getChildAt(i);
            dot.setBackground(shape);
            dot.getLayoutParams().width = current ? dotWidth : dotWidth / 2;
        }
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        updateDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
