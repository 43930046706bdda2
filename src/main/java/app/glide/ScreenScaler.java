package app.glide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.videoplayer.television.R;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

public class ScreenScaler {
    private static double scaleFactor = 1.0;
    public static int cardWidth;
    public static int cardHeight;

    public static int cardPortraitWidth;
    public static int cardPortraitHeight;

    private static RequestOptions cardOptions  = null;
    private static RequestOptions cardPortraitOptions = null;

    /**
     * Returns the raw scaled value without rounding. The int overload below rounds it.
     */
    public static double scale(double l) {
        return scaleFactor * l;
    }

    /**
     * Width and height are scaled only when positive, so MATCH_PARENT (-1) and WRAP_CONTENT (-2)
     * stay as they are. Margins are scaled whenever nonzero, including negative ones.
     */
    public static void scaleLayoutParams(ViewGroup.MarginLayoutParams p) {
        if (p.width > 0) p.width = scale(p.width);
        if (p.height > 0) p.height = scale(p.height);
        if (p.topMargin != 0) p.topMargin = scale(p.topMargin);
        if (p.leftMargin != 0) p.leftMargin = scale(p.leftMargin);
        if (p.rightMargin != 0) p.rightMargin = scale(p.rightMargin);
        if (p.bottomMargin != 0) p.bottomMargin = scale(p.bottomMargin);
    }

    public static int scale(int i) {
        // Adds 0.5 and truncates. With a factor of 2/3, scale(100) is 66.67 + 0.5, giving 67. For
        // negative input the result moves toward zero: -5 becomes -3.33 + 0.5, giving -2.
        return (int) (scale((double) i) + 0.5);
    }

    public static void scaleTextView(TextView v) {
        scalePadding(v);

        // Unit 0 is pixels. getTextSize() already returns pixels, so the size is scaled once and
        // not converted again.
        v.setTextSize(0, (float) scale(v.getTextSize()));
        v.setLineSpacing((float) scale(v.getLineSpacingExtra()), v.getLineSpacingMultiplier());
    }

    public static void scalePadding(View v) {
        int prbm = v.getPaddingBottom();
        int prst = v.getPaddingLeft();
        int prend = v.getPaddingRight();
        int prtp = v.getPaddingTop();
        if (prbm != 0) prbm = scale(prbm);
        if (prst != 0) prst = scale(prst);
        if (prend != 0) prend = scale(prend);
        if (prtp != 0) prtp = scale(prtp);
        v.setPadding(prst, prtp, prend, prbm);
    }

    public static int getScaledDimension(Context c, int dimensionResourceId) {
        return scale(c.getResources().getDimensionPixelSize(dimensionResourceId));
    }

    public static void init(Context c) {
        // Scale relative to a layout designed for a 1920 px wide screen.
        float xdpi = c.getResources().getDisplayMetrics().widthPixels;
        // A screen 1280 px wide gives 1280 / 1920 ≈ 0.667. A 1920 px screen gives 1.0. Card sizes
        // below are read after this line, so they use the new factor.
        scaleFactor = xdpi / 1920.0;
        cardWidth = getScaledDimension(c, R.dimen.card_item_width);
        cardHeight = getScaledDimension(c, R.dimen.card_item_height);

        cardPortraitWidth = getScaledDimension(c, R.dimen.card_item_portrait_width);
        cardPortraitHeight = getScaledDimension(c, R.dimen.card_item_portrait_height);
    }

    public static RequestOptions getCardOptions() {
        // Built once on the first call and then cached. The card size is captured at that moment,
        // so init must run first. A later init does not change options that were already built.
        if (cardOptions == null) {
            cardOptions = new RequestOptions()
                    .placeholder(R.color.icon_bg)
                    .error(R.color.icon_bg)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .skipMemoryCache(true)
                    .override(ScreenScaler.cardWidth, ScreenScaler.cardHeight);
        }
        return cardOptions;
    }
    public static RequestOptions getPortraitCardOptions() {
        if (cardPortraitOptions == null) {
            cardPortraitOptions = new RequestOptions()
                    .placeholder(R.color.icon_bg)
                    .error(R.color.icon_bg)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .skipMemoryCache(true)
                    .override(ScreenScaler.cardPortraitWidth, ScreenScaler.cardPortraitHeight);
        }
        return cardPortraitOptions;
    }
}
