// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.CompanionAdSlot (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class CompanionAdSlot {
    public static final int FLUID_SIZE = -2;
    private ViewGroup container;
    private int width;
    private int height;
    private boolean filled;

    CompanionAdSlot() {}

    public ViewGroup getContainer() { return container; }

    public void setContainer(ViewGroup container) { this.container = container; }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Here no companion is rendered, so this stays false, unlike the SDK.
     */
    public boolean isFilled() { return filled; }

    void setFilled(boolean filled) { this.filled = filled; }
}
