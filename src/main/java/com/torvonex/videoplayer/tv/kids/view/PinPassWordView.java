/*
 * Text field that clears its text and draws a red 4 px border around its edges when marked
 * incorrect. Calling setIncorrect(false) clears the text again and removes the border.
 */
package com.torvonex.videoplayer.tv.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class PinPassWordView extends TextView {
    private boolean incorrect = false;
    private Paint strokePaint = new Paint();
    public PinPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(4f);
    }

    private void drawBorder(Canvas canvas) {
        // The stroke is centred on the view's edges, so about half its width falls outside the
        // canvas.
        canvas.drawLine(0, 0, getWidth(), 0, strokePaint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), strokePaint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), strokePaint);
        canvas.drawLine(0, 0, 0, getHeight(), strokePaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (incorrect) {
            drawBorder(canvas);
        }
    }

    public void setIncorrect(boolean incorrect) {
        this.incorrect = incorrect;
        // Any call empties the text, whether the flag is set or cleared.
        setText("");
        invalidate();
    }
}
