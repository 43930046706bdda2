/*
 * Shows a block of info text with a detail button placed just after the end of the last used text
 * line. setContent sets the text. For resource types other than episodes, seasons, channels,
 * programs and short videos, it also registers a one-shot global layout listener. Once infoText
 * has a Layout, that listener measures the single, second or third line with an unconstrained
 * measure pass. It sets the button's left and top margins from that width and the line tops, then
 * makes the button visible. Focus and click handling of the whole view are redirected to the
 * detail button.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;

import app.media.info.ResourceTypes;

public class TextButton extends RelativeLayout {
    private Context context;

    private TextView seeDetailView;

    private TextView infoText;

    private TextView measureText;

    /**
     * Margins for seeDetailView computed in onGlobalLayout, in pixels as setMargins takes them;
     * top, bottom and right are copied from the button's own padding on each pass.
     */
    private int marginLeft;

    private int marginTop;

    private int marginBottom;

    private int marginRight;

    /**
     * Read from the first attribute of the TextButton styleable; when true, the detail button
     * becomes a small, unlabeled, fixed-size view.
     */
    private boolean compact = false;

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextButton,0, 0);
            compact = array.getBoolean(0, false);
            array.recycle();
        }

        // Inflated with this view as parent and attached, so the layout's children become children
        // of this RelativeLayout.
        View infoView = LayoutInflater.from(getContext()).inflate(R.layout.banner_details, this, true);
        seeDetailView = infoView.findViewById(R.id.tv_see_detail);
        infoText = infoView.findViewById(R.id.tv_info);
        // Compact mode shrinks the info text, and strips the detail button's label and padding and
        // gives it a three-dot background selector.
        if (compact) {
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoText.getResources().getDimension(R.dimen.common_dimens_12_5sp));
            seeDetailView.setText("");
            ViewGroup.LayoutParams params = seeDetailView.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.dp11);
            params.width = context.getResources().getDimensionPixelSize(R.dimen.dp23);
            seeDetailView.setLayoutParams(params);
            seeDetailView.setPadding(0, 0, 0, 0);
            seeDetailView.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_see_detail_3_dot));
        }
        // 用于测量单行文本宽度
        measureText = infoView.findViewById(R.id.testWith);


    }

    /**
     * Placement runs once per setContent call: it returns early while infoText has no Layout yet
     * and removes itself only after a full placement.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        private void showDetail(){
            seeDetailView.setVisibility(VISIBLE);
        }

        @Override
        public void onGlobalLayout() {

            Layout layout = infoText.getLayout();
            if (layout == null) {
                return;
            }
            String info = infoText.getText().toString();
            marginTop = seeDetailView.getPaddingTop();
            marginBottom = seeDetailView.getPaddingBottom();
            marginRight = seeDetailView.getPaddingRight();
            int totalLines = layout.getLineCount();
            LayoutParams layoutParams = (LayoutParams) seeDetailView.getLayoutParams();

            // With one line the whole text is that line, so infoText itself is measured; adding 20
            // puts the button's left edge 20 px past the text width.
            if (totalLines == 1) {
                marginLeft = measureWidth(infoText)+20;
            } else if (totalLines == 2) {
                int start = layout.getLineStart(1);
                int end = layout.getLineEnd(1);
                // 文本的marginTop，
                int detailsMarginTop = layout.getLineTop(2) - layout.getLineTop(1) - seeDetailView.getMeasuredHeight();

                if (detailsMarginTop > 0) {
                    marginTop = layout.getLineTop(1) + detailsMarginTop;
                } else {
                    marginTop = layout.getLineTop(1);
                }
                // The second line's characters go into the separate measureText view, so its
                // single-line width can be taken without re-measuring infoText.
                String seconLine = info.substring(start, end);
                measureText.setText(seconLine);
                marginLeft = measureWidth(measureText)+20;
            } else {
                // Three or more lines: the button is placed on the third line, and any later lines
                // are ignored.
                int detailsMarginTop = layout.getLineTop(3) - layout.getLineTop(2) - seeDetailView.getMeasuredHeight();
                if (detailsMarginTop > 0) {
                    marginTop = layout.getLineTop(2) + detailsMarginTop;
                } else {
                    marginTop = layout.getLineTop(2);
                }
                int start = layout.getLineStart(2);
                int end = layout.getLineEnd(2);
                constraintThirdLine(info, start, end);
            }
            layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            seeDetailView.setLayoutParams(layoutParams);
            // Posted so the button becomes visible in a later message, after the new margins have
            // been set.
            seeDetailView.post(() -> showDetail());
            measureText.setText("");
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        // 第三行的长度最多等于文本控件的宽度
        private void constraintThirdLine(String info, int start, int end) {
            info = info.substring(start, end - start + start);
            measureText.setText(info);
            marginLeft = measureWidth(measureText)+20;
            // Caps the left margin at infoText's width, e.g. a 500 px third line plus 20 in a 480
            // px wide infoText gives 480.
            if (marginLeft > infoText.getWidth()) {
                marginLeft = infoText.getWidth();
            }
        }
    };


    private void addLayoutListener() {
        infoText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * An UNSPECIFIED spec for both dimensions lets the TextView take the size its text needs
     * without wrapping, so the result is the text's unwrapped width in pixels, not its laid-out
     * width.
     */
    public int measureWidth(TextView textView) {
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, widthSpec);
        return textView.getMeasuredWidth();
    }

    public void requestDetailFocus() {
        seeDetailView.requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        infoText.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * Call after construction; each call that is not excluded adds the listener again, which then
     * positions the button once for the new text.
     */
    public void setContent(String info, ResourceType resourceType) {
        infoText.setText(info);
        if (ResourceTypes.isTvEpisode(resourceType)||
                ResourceTypes.isTvSeason(resourceType)||
                ResourceTypes.isTvChannel(resourceType)||
                ResourceTypes.isTvProgram(resourceType)||
                ResourceTypes.isShortVideo(resourceType)){
            seeDetailView.setVisibility(GONE);
        }else {
            addLayoutListener();
        }

    }

    /**
     * Only the detail button changes focusability; this container's own focusable state is not
     * changed.
     */
    @Override
    public void setFocusable(boolean focusable) {
        seeDetailView.setFocusable(focusable);
    }

    /**
     * Clicks are taken only on the detail button, and the given listener receives that button as
     * its view argument.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        seeDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }
}
