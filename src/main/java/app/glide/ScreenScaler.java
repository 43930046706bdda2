package app.glide;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.videoplayer.television.R;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

/**
 * Scales view sizes, margins, padding and text from a layout designed for a 1920 px wide screen to
 * the actual display width, using one shared factor that init sets. init must run before any
 * scaling or card-option call, because until then scaleFactor stays 1.0 and the card sizes stay 0.
 * The stored card sizes feed the Glide options that getCardOptions and getPortraitCardOptions each
 * build once.
 */
public class ScreenScaler {
    private static double scaleFactor = 1.0;
    public static int cardWidth;
    public static int cardHeight;

    public static int cardPortraitWidth;
    public static int cardPortraitHeight;

    private static RequestOptions cardOptions  = null;
    private static RequestOptions cardPortraitOptions = null;

    public static double scale(double value) {
        return scaleFactor * value;
    }

    public static void scaleLayoutParams(ViewGroup.MarginLayoutParams p) {
        // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
        // constants, keep their values; margins are scaled whenever they are non-zero, negative
        // ones included.
        if (p.width > 0) p.width = scale(p.width);
        if (p.height > 0) p.height = scale(p.height);
        if (p.topMargin != 0) p.topMargin = scale(p.topMargin);
        if (p.leftMargin != 0) p.leftMargin = scale(p.leftMargin);
        if (p.rightMargin != 0) p.rightMargin = scale(p.rightMargin);
        if (p.bottomMargin != 0) p.bottomMargin = scale(p.bottomMargin);
    }

    public static int scale(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: with a factor of 2/3 (a 1280 px
        // screen), 100 becomes 66.67 + 0.5, which truncates to 67.
        return (int) (scale((double) value) + 0.5);
    }

    public static void scaleTextView(TextView v) {
        scalePadding(v);

        // getTextSize() already returns pixels, so the size is scaled once and not converted
        // again.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(v.getTextSize()));
        v.setLineSpacing((float) scale(v.getLineSpacingExtra()), v.getLineSpacingMultiplier());
    }

    public static void scalePadding(View v) {
        int bottom = v.getPaddingBottom();
        int left = v.getPaddingLeft();
        int right = v.getPaddingRight();
        int top = v.getPaddingTop();
        if (bottom != 0) bottom = scale(bottom);
        if (left != 0) left = scale(left);
        if (right != 0) right = scale(right);
        if (top != 0) top = scale(top);
        // All four sides are set in one call; sides that were zero stay zero.
        v.setPadding(left, top, right, bottom);
    }

    public static int getScaledDimension(Context c, int dimensionResourceId) {
        // The resource is first resolved to pixels for the device density, then scaled by the
        // screen-width factor.
        return scale(c.getResources().getDimensionPixelSize(dimensionResourceId));
    }

    public static void init(Context c) {
        // Scale relative to a layout designed for a 1920 px wide screen.
        float screenWidth = c.getResources().getDisplayMetrics().widthPixels;
        // For example, a 3840 px wide screen gives 2.0, and 1280 px gives about 0.667.
        scaleFactor = screenWidth / 1920.0;
        cardWidth = getScaledDimension(c, R.dimen.card_item_width);
        cardHeight = getScaledDimension(c, R.dimen.card_item_height);

        cardPortraitWidth = getScaledDimension(c, R.dimen.card_item_portrait_width);
        cardPortraitHeight = getScaledDimension(c, R.dimen.card_item_portrait_height);
    }

    public static RequestOptions getCardOptions() {
        // The options are built on the first call and reused afterwards, so the override size is
        // the card size at that moment; a call before init fixes it at 0 x 0.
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
