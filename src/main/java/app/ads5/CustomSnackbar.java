/*
 * Builds a Material snackbar whose own background is cleared and whose content is a custom
 * inflated layout showing a message, then lets callers chain margin and corner-radius changes
 * before showing it. makeWithMessage creates the bar, stores it in a static weak reference,
 * inflates the message view into it and records its snackbar_content child. setMargins and
 * setCornerRadius work on that child when it is still reachable and fall back to the bar itself
 * otherwise. The bar reference is static, so each makeWithMessage call replaces it and getSnackbar
 * on every instance returns the bar from the latest call.
 */
package app.ads5;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.videoplayer.television.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class CustomSnackbar {
    /**
     * Shared by all instances and written only by the constructor.
     */
    private static WeakReference<Snackbar> tSnackbar;
    /**
     * Points at the inflated snackbar_content view; setMargins and setCornerRadius prefer it over
     * the bar's own view.
     */
    private WeakReference<View> customViewRef;
    // Keeps the bar made for this instance reachable while the instance is in use.
    private Snackbar heldSnackbar;

    private CustomSnackbar(WeakReference<Snackbar> tSnackbar) {
        CustomSnackbar.tSnackbar = tSnackbar;
    }

    public static CustomSnackbar makeWithMessage(View contextView, String message) {
        // The bar's layout reads Material theme attributes the TV screens' themes lack; they are
        // added to the screen's theme where missing.
        contextView.getRootView().findViewById(android.R.id.content).getContext().getTheme()
                .applyStyle(com.torvonex.videoplayer.television.R.style.Theme_MaterialComponents_Bridge, false);
        // The text is empty because the message is shown by the inflated layout, not by the bar's
        // built-in text view.
        Snackbar bar = Snackbar.make(contextView, "", Snackbar.LENGTH_SHORT);
        WeakReference<Snackbar> snackbar = new WeakReference<>(bar);

        CustomSnackbar customSnackbar = new CustomSnackbar(snackbar);
        customSnackbar.heldSnackbar = bar;
        return customSnackbar.addMessageView(contextView.getContext(), message);
    }

    private CustomSnackbar addMessageView(Context context, String message) {

        BaseTransientBottomBar snackbar = getSnackbar();
        if (snackbar != null) {
            // Color 0 is fully transparent, and zero padding lets the inflated view fill the bar,
            // so only the custom layout's background shows.
            snackbar.getView().setBackgroundColor(0);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.setPadding(0, 0, 0, 0);
            View messageView = LayoutInflater.from(context).inflate(
                R.layout.custom_snackbar, null);

            TextView tv_message = messageView.findViewById(R.id.tv_message);
            tv_message.setText(message);
            // Index 0 places the custom layout before the bar's default children.
            snackbarLayout.addView(messageView, 0);
            // If the layout has no snackbar_content view, the reference holds null and later
            // styling falls back to the bar's view.
            setCustomView(new WeakReference<>(messageView.findViewById(R.id.snackbar_content)));
        }
        return this;
    }

    /**
     * A GradientDrawable is returned as is and then mutated in place; a ColorDrawable becomes a
     * new GradientDrawable of the same color; anything else, including null, gives null, and no
     * radius is applied.
     */
    private GradientDrawable toGradientDrawable(Drawable drawable) {
        GradientDrawable gradientDrawable = null;
        if (drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) drawable;
        } else if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
        }
        return gradientDrawable;
    }

    private View getCustomView() {
        return customViewRef != null && customViewRef.get() != null ? customViewRef.get() : null;
    }

    // Writes the margins into the private originalMargins field of the base bar.
    private boolean setOriginalMargins(Object target, int left, int top, int right, int bottom) {
        try {
            // The superclass of Snackbar is BaseTransientBottomBar; any reflection failure is
            // swallowed and only reported through the false result, which setMargins ignores.
            Field field = Snackbar.class.getSuperclass().getDeclaredField("originalMargins");
            field.setAccessible(true);
            field.set(target, new Rect(left, top, right, bottom));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private void setCustomView(WeakReference<View> customViewRef) {
        this.customViewRef = customViewRef;
    }

    public Snackbar getSnackbar() {
        return tSnackbar != null && tSnackbar.get() != null ? tSnackbar.get() : null;
    }

    public CustomSnackbar setMargins(int left, int top, int right, int bottom) {
        Snackbar snackbar = getSnackbar();
        if (snackbar != null) {
            if (getCustomView() != null) {
                // Setting the params back makes the view request a new layout with the changed
                // margins.
                ViewGroup.LayoutParams lp = getCustomView().getLayoutParams();
                ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
                getCustomView().setLayoutParams(lp);
            } else
                setOriginalMargins(snackbar, left, top, right, bottom);
        }
        return this;
    }

    public CustomSnackbar setCornerRadius(float value) {
        if (getSnackbar() == null) return this;
        View view = getCustomView() != null ?
            getCustomView() :
            getSnackbar().getView();

        if (view != null) {
            Drawable background = view.getBackground();
            GradientDrawable gradientDrawable = toGradientDrawable(background);
            if (gradientDrawable != null) {
                // A radius of zero or below becomes 12, so setCornerRadius(0f) gives 12 while 20f
                // stays 20.
                gradientDrawable.setCornerRadius(value <= 0f ? 12 : value);
                view.setBackgroundDrawable(gradientDrawable);
            }
        }
        return this;
    }

    public void show() {
        Snackbar snackbar = getSnackbar();
        // Does nothing if the bar has already been collected.
        if (snackbar != null) snackbar.show();
    }
}
