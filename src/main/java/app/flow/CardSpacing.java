/*
 * Factories for the card spacing decoration: both use scaled 8-unit gaps and differ only in the
 * fifth argument, 212 versus 58 scaled units.
 */
package app.flow;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.glide.ScreenScaler;

public class CardSpacing {

    public static RecyclerView.ItemDecoration createWideSpacing(Context context) {
        return new EvenSpacingItemDecoration(ScreenScaler.scale(8), 0, ScreenScaler.scale(8), 0, ScreenScaler.scale(212), 0, 0, 0);
    }

    public static RecyclerView.ItemDecoration createNarrowSpacing(Context context) {
        return new EvenSpacingItemDecoration(ScreenScaler.scale(8), 0, ScreenScaler.scale(8), 0, ScreenScaler.scale(58), 0, 0, 0);
    }
}
