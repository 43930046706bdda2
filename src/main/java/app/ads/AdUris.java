/*
 * Defines relative URIs without a scheme, each built by extending another. For example, BANNER_URI
 * has the path ott/singleNative/banner.
 */
package app.ads;

import android.net.Uri;

public final class AdUris {

    public static final Uri OTT_URI = new Uri.Builder().path("ott").build();


    public static final Uri VIDEO_ADS_URI = OTT_URI.buildUpon().appendPath("videoAds").build();

    public static final Uri SINGLE_NATIVE_URI = OTT_URI.buildUpon().appendPath("singleNative").build();


    public static final Uri BANNER_URI = SINGLE_NATIVE_URI.buildUpon().appendPath("banner").build();

    public static final Uri APP_START_URI = OTT_URI.buildUpon().appendPath("interstitialForAppStart").build();
}
