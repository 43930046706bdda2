/*
 * Draws a ring-shaped progress indicator: a full stroked circle in the selection color, with a
 * white arc laid over its first progress degrees. onMeasure, and a pass posted after inflation,
 * derive a size value from the padded bounds minus twice the stroke width. onDraw halves that
 * value to get the arc radius around the centre of the padded area. The canvas is rotated by
 * startAngle before the arcs, so by default angle 0 sits at the top. Stroke paints are rebuilt
 * when the stroke width changes, and the text paint is rebuilt whenever the size value is
 * recomputed.
 */
package com.torvonex.videoplayer.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torvonex.videoplayer.television.R;

public class CircleBarView extends View {


    /**
     * Kept so initPaints can look up color resources again when setProgressWidth rebuilds the
     * paints.
     */
    private Context context;

    /* Drawing tools */
    private RectF arcRect;
    private Paint progressPaint;
    private Paint backgroundPaint;

    private Paint textPaint;

    /* Stroke width of the arcs and the circle size derived from the view bounds */
    private int progressWidth = 9;
    /**
     * Set to the smaller padded side minus twice the stroke width minus 5, so it is about the
     * diameter; it stays 0 until the first measure.
     */
    private int radius = 0;

    private int progress = 0;

    private float textSize;

    /* Text */
    private String label;

    /* Rotation in degrees applied to the canvas before drawing the arcs */
    private int startAngle = -90;


    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * font size
     */
    private float computeTextSize() {
        // Stores and returns 20% of radius, e.g. radius 177 gives 35.4; before any measure radius
        // is 0, so the size is 0.
        return textSize = radius * 0.2f;
    }

    /**
     * Draw a circular progress bar of a specified angle
     */
    private void drawProgress(Canvas canvas) {


        // Centre of the padded content area, e.g. width 200 with no padding gives 100.
        float cx = getPaddingLeft() + (getMeasuredWidth() -
                getPaddingLeft() - getPaddingRight())
                / 2.f;


        float cy = getPaddingTop() + (getMeasuredHeight() -
                getPaddingTop() - getPaddingBottom())
                / 2.f;


        // Halves the stored value to get the arc radius, e.g. 177 gives 88.5 on a 200x200 view
        // with stroke 9.
        float radius = this.radius / 2.f;


        // Rotating around the centre makes arc angle 0 land at startAngle; -90 moves it from 3
        // o'clock to 12 o'clock.
        canvas.rotate(startAngle, cx, cy);


        /* Draw circular progress */
        arcRect = new RectF(cx - radius, cy - radius,
                cx + radius, cy + radius);
        // Starting at progress - 1 and sweeping 360 always draws the whole ring.
        canvas.drawArc(arcRect, progress - 1, 360, false, progressPaint);
        // Covers the first progress degrees with white, e.g. progress 90 whitens a quarter
        // clockwise from the top; progress 0 sweeps nothing.
        canvas.drawArc(arcRect, 0, progress, false, backgroundPaint);

        // The rotation is then undone around the same centre, so anything drawn later on this
        // canvas is unrotated.
        canvas.save();


        /* Rotate */
        canvas.rotate(-startAngle, cx, cy);


    }

    private Paint createStrokePaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // The stroke width is read when the paint is created, which is why setProgressWidth
        // rebuilds the paints.
        paint.setStrokeWidth(progressWidth);
        return paint;
    }

    private Paint createTextPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(computeTextSize());
        return paint;
    }

    private void initPaints() {
        progressPaint = createStrokePaint(context.getResources().getColor(R.color.card_item_selection_color));

        backgroundPaint = createStrokePaint(context.getResources().getColor(R.color.white));

        textPaint = createTextPaint(Color.GRAY);
    }

    private void initView(Context context) {
        this.context = context;

        progress = 0;
        label = "0.00MB";
        startAngle = -90;

        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.drawColor(Color.TRANSPARENT);


        drawProgress(canvas);


    }

    @Override
    protected void onFinishInflate() {
        // Posting defers the recomputation until after inflation finishes, when measured sizes can
        // be non-zero.
        post(new Runnable() {
            @Override
            public void run() {
                double wr = getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                        - progressWidth * 2;
                double hr = getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                        - progressWidth * 2;

                radius = (int) Math.min(wr, hr) - 5;

                textPaint = createTextPaint(Color.GRAY);
            }
        });

        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        double wr = widthSize - getPaddingLeft() - getPaddingRight()
                - progressWidth * 2;
        double hr = heightSize - getPaddingTop() - getPaddingBottom()
                - progressWidth * 2;

        int width, height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // When wider than tall, width shrinks to the content height plus one stroke width and
            // padding, e.g. AT_MOST 300x200 gives 182 + 9 = 191.
            if (wr > hr)
                width = (int) (hr + .5) + progressWidth + getPaddingLeft() + getPaddingRight();
            else
                width = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            if (wr < hr)
                height = (int) wr + progressWidth + getPaddingTop() + getPaddingBottom();
            else
                height = heightSize;
        }

        // Same value as the posted pass in onFinishInflate; the text paint is rebuilt because its
        // size depends on it.
        radius = (int) Math.min(wr, hr) - 5;

        textPaint = createTextPaint(Color.GRAY);

        setMeasuredDimension(width, height);
    }

    public void setProgressWidth(int width) {
        this.progressWidth = width;

        // radius keeps its value until the next measure, because only invalidate is called here.
        initPaints();
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        // No redraw is requested; the new angle shows at the next draw.
        this.startAngle = startAngle;
    }


}
