/*
 * Wraps a context in the theme overlay named by materialThemeOverlay, read from the view's
 * attributes and default style. If an overlay is set and the context is not already a
 * ContextThemeWrapper using it, wrapWithTheme returns a new wrapper. It then reapplies any theme
 * attribute found in the attribute set on top of that wrapper. Otherwise it returns the original
 * context.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlays {
  private static final int[] THEME_ATTRS;
  private static final int[] OVERLAY_ATTRS;

  /**
   * Returns the resource set on the first attribute in THEME_ATTRS, or else the one set on
   * R.attr.theme. Returns 0 when neither is set.
   */
  private static int resolveThemeAttr(Context context, AttributeSet attributeSet) {
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
    int androidThemeId = typedArray.getResourceId(0, 0);
    int appThemeId = typedArray.getResourceId(1, 0);
    typedArray.recycle();
    return androidThemeId == 0 ? appThemeId : androidThemeId;
  }

  private static int resolveStyleResourceId(
      Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    TypedArray typedArray =
        context.obtainStyledAttributes(attributeSet, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
    // A value of 0 means no overlay was found in the attributes or the default style.
    int styleId = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return styleId;
  }

  public static Context wrapWithTheme(
      Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    int overlayId = resolveStyleResourceId(context, attributeSet, defStyleAttr, defStyleRes);

    // This check keeps the same overlay from being wrapped around a context twice.
    boolean hasOverlay =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == overlayId;

    if (overlayId != 0 && !hasOverlay) {
      Context overlayContext = new ContextThemeWrapper(context, overlayId);
      int baseThemeId = resolveThemeAttr(context, attributeSet);

      if (baseThemeId != 0) {
        // Forcing the style after the overlay lets an explicitly set theme attribute override the
        // overlay's values.
        overlayContext.getTheme().applyStyle(baseThemeId, true);
      }

      return overlayContext;
    }

    return context;
  }

  static {
    THEME_ATTRS = new int[] {android.R.attr.theme, R.attr.theme};
    OVERLAY_ATTRS = new int[] {R.attr.materialThemeOverlay};
  }
}
