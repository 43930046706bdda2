/*
 * Draws a row of rounded page dots, one per page, with the current page's dot opaque and the
 * others partly transparent. setCount sizes the row, and setupWithViewPager also listens for page
 * changes and takes the current dot from the pager's current item; each change triggers a redraw.
 * onMeasure and onDraw use the same geometry: dots dotWidth wide and dotHeight tall, separated by
 * a gap equal to dotHeight.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The banner's page dots: one rounded dot per page, the current page's drawn opaque. It follows
 * the pages of the ViewPager it is set up with.
 */
public class IndicatorLayoutView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int count;
    private int current;
    /**
     * Default dot size in raw pixels; both setters request a layout because the measured width
     * depends on both values.
     */
    private int dotWidth = 36;
    private int dotHeight = 7;

    public IndicatorLayoutView(Context context) {
        this(context, null);
    }

    public IndicatorLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager pager, int count) {
        setCount(count);
        // The pager may hold more items than banners (looping), so the page is taken modulo count.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads the field rather than the captured parameter, so a later setCount still
                // applies. The zero check avoids a modulo by zero; e.g. count 4, position 9
                // selects dot 1.
                current = IndicatorLayoutView.this.count == 0 ? 0 : position % IndicatorLayoutView.this.count;
                invalidate();
            }
        });
        // Sets the starting dot from the pager's current item so it is right before any page
        // change.
        current = count == 0 ? 0 : pager.getCurrentItem() % count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getDotWidth() {
        return dotWidth;
    }

    public void setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
        requestLayout();
    }

    public int getDotHeight() {
        return dotHeight;
    }

    public void setDotHeight(int dotHeight) {
        this.dotHeight = dotHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gap = dotHeight;
        // Example: count 3, dotWidth 36, gap 7 gives 3*36 + 2*7 = 122 pixels; resolveSize then
        // fits this into the parent's constraint.
        int width = count == 0 ? 0 : count * dotWidth + (count - 1) * gap;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(dotHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int gap = dotHeight;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            // Dot i starts at i*(dotWidth+gap), so with the defaults dot 2 starts at 86; a corner
            // radius of half the height gives rounded ends.
            float left = i * (dotWidth + gap);
            rect.set(left, 0, left + dotWidth, dotHeight);
            canvas.drawRoundRect(rect, dotHeight / 2f, dotHeight / 2f, paint);
        }
    }
}
