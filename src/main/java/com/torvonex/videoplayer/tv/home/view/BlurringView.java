package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view (a poster behind a detail or player screen): the view is
 * drawn into a small bitmap, which is scaled back up with filtering and dimmed. invalidate()
 * after the blurred view changes picks up its new content.
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dest = new Rect();
    private View blurredView;
    private Bitmap bitmap;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View source = blurredView;
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return;
        }
        int w = Math.max(1, source.getWidth() / DOWNSAMPLE);
        int h = Math.max(1, source.getHeight() / DOWNSAMPLE);
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(0);
        Canvas small = new Canvas(bitmap);
        small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        source.draw(small);
        dest.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, dest, paint);
        canvas.drawColor(0x99000000);
    }
}
