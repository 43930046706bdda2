/*
 * Styles an ad label TextView in one of two ways. With a positive delay, the label first gets a
 * dark rounded style. After hideDelaySec, fadeIn runs on the shared main handler, applies the
 * configured colors and animates alpha from 0.5 to 1. Without a delay, the configured colors are
 * applied at once. A color string takes effect only if AdExtras.isHexColor accepts it; otherwise
 * the background falls back to bgResId when that id is positive. The container view supplies the
 * resources for the corner radius and the context for loading the drawable.
 */
package app.navigation2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ads5.MainExecutor;
import com.torvonex.videoplayer.television.R;
import com.torvitec.monetize.v2.nativead.internal.AdExtras;

public class AutoHideLabel {

    private TextView textView;

    private final String bgColor;
    private final String textColor;
    private final int bgResId;
    /**
     * Seconds the dark style stays before the configured colors replace it; zero or less skips the
     * dark phase entirely.
     */
    private final double hideDelaySec;

    private final Handler handler = MainExecutor.getInstance();

    /**
     * This stays one instance so removeCallbacks can match the pending post; a new method
     * reference made at each call would not equal it.
     */
    private final Runnable fadeInTask = this::fadeIn;

    public AutoHideLabel(View container, TextView textView, String bgColor, String textColor, int bgResId, double hideDelaySec) {
        this.container = container;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.textView = textView;
        this.bgResId = bgResId;
        this.hideDelaySec = hideDelaySec;
    }

    // region Label Display

    private void applyDarkStyle() {
        // The delay check means showDarkStyle() does nothing on a label built with no delay.
        if (textView != null && hideDelaySec > 0.0) {
            applyRoundedBackground(Color.BLACK);

            this.textView.setAlpha(0.95f);
            this.textView.setTextColor(Color.WHITE);
        }
    }

    private void fadeIn() {
        if (textView != null) {
            applyColors(bgColor, textColor);
            textView.setAlpha(0.5f);
            textView.animate().setDuration(600).alpha(1.0f);
        }
    }

    // endregion

    // region Timer Management

    private void scheduleHide() {
        if (textView != null) {
            // This drops only the switch posted here earlier. Calling show() again therefore
            // restarts the delay instead of stacking switches.
            handler.removeCallbacks(fadeInTask);
            // Example: hideDelaySec 1.5 gives a 1500 ms delay; the long cast drops any fraction of
            // a millisecond.
            handler.postDelayed(fadeInTask, (long) (hideDelaySec * 1000.0));
        }
    }

    // With a delay, the dark style is shown first and the configured colors fade in after it.
    private void showLabel() {
        if(hideDelaySec>0){
            applyDarkStyle();
            scheduleHide();
        }else{
            applyColors(bgColor, textColor);
        }
    }

    // endregion

    private View container;

    /**
     * Callers check textView but not container, so container must be non-null here for the corner
     * radius lookup.
     */
    private void applyRoundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(container.getResources().getDimension(R.dimen.ad_label_corner_radius));
        drawable.setColor(color);
        this.textView.setBackground(drawable);
    }

    private void applyColors(String bgColor, String textColor) {
        if (AdExtras.isHexColor(bgColor) && this.textView != null) {
            applyRoundedBackground(Color.parseColor(bgColor));
        } else {
            // A background string that is not a hex color uses the drawable resource, but only
            // when bgResId is positive; otherwise the current background is kept.
            if (this.textView != null && this.bgResId > 0) {
                this.textView.setBackground(ContextCompat.getDrawable(container.getContext(), this.bgResId));
            }
        }
        // A text color that is not a hex color leaves the current text color as it is.
        if (AdExtras.isHexColor(textColor)) {
            if (this.textView != null) {
                this.textView.setTextColor(Color.parseColor(textColor));
            }
        }
    }

    public void show() {
        showLabel();
    }

    public void showDarkStyle() {
        applyDarkStyle();
    }
}
