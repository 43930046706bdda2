/*
 * PanelNative.loadAds uses this to hand itself, as ErrorViews, to any created ad implementing it.
 */
package app.navigation2;

public interface ResultCallback {
    void onResult(ErrorViews errorViews);
}
