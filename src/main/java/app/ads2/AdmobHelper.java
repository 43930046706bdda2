package app.ads2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** Helpers for ad views handed out from the cache. */
public final class AdmobHelper {

    private AdmobHelper() {
    }

    /** A cached banner view may still sit in the container it was shown in last; take it out. */
    public static void prepare(View adView) {
        if (adView == null) return;
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
    }
}
