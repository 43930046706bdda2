package com.torvonex.videoplayer.tv.layout;

import android.content.Context;

import app.glide.ScreenScaler;

/**
 * Sizes of the legacy screens, scaled to the screen width like the rest of the app (ScreenScaler).
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static int scale(int px) {
        return ScreenScaler.scale(px);
    }

    public static int getDimension(Context context, int dimenId) {
        return ScreenScaler.getScaledDimension(context, dimenId);
    }

    public static int getDimensionPixelSize(Context context, int dimenId) {
        return ScreenScaler.getScaledDimension(context, dimenId);
    }

    public static int getDimenPx(Context context, int dimenId) {
        return ScreenScaler.getScaledDimension(context, dimenId);
    }

    public static int getDimensionPx(Context context, int dimenId) {
        return ScreenScaler.getScaledDimension(context, dimenId);
    }
}
