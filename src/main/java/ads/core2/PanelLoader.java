package ads.core2;

import android.net.Uri;

import ads.extras.ExtendedAd;
import app.navigation2.PanelNative;

/**
 * Loads the panel ad of a uri through the session's ad loader. Null when there is no session yet,
 * or the uri holds no panel ad.
 */
public final class PanelLoader {
    private PanelLoader() {
    }

    public static PanelNative load(Uri uri) {
        AppComponents session = AdSessionHolder.getSession();
        if (session == null) return null;
        ExtendedAd ad = session.getAdLoader().loadAd(uri);
        return ad instanceof PanelNative ? (PanelNative) ad : null;
    }
}
