package app.adparams;

import android.net.Uri;

import ads.core2.AdSessionHolder;
import ads.core2.AppComponents;
import ads.extras.ExtendedAd;
import ads6.AdRollGroup;

/**
 * Reads the roll settings stored under a placement uri (for example ott/videoAds/videoRoll) from
 * the ad session's config. Null when there is no session yet, or the uri holds no roll group.
 */
public final class AdParamsParser {
    private AdParamsParser() {
    }

    public static AdRollGroup parse(Uri uri) {
        AppComponents session = AdSessionHolder.getSession();
        if (session == null) return null;
        ExtendedAd ad = session.getAdLoader().loadAd(uri);
        return ad instanceof AdRollGroup ? (AdRollGroup) ad : null;
    }
}
