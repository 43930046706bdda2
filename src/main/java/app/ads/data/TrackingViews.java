package app.ads.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Views that only report an ad's tracking to its servers.
 */
public final class TrackingViews {
    private TrackingViews() {
    }

    /**
     * A 1x1 web view that runs the ad's impression tracking markup (its script tags) once it is
     * added to the ad's view.
     */
    public static View createImpressionView(Context context, String impressionHtml) {
        WebView view = new WebView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        view.getSettings().setJavaScriptEnabled(true);
        view.loadDataWithBaseURL(null, impressionHtml, "text/html", "utf-8", null);
        return view;
    }
}
