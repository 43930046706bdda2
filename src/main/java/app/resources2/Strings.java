package app.resources2;

import com.torvonex.videoplayer.television.R;

/** String resources of the ad overlay and the custom-tab opener (values of the app's R.string). */
public final class Strings {
    private Strings() {
    }

    public static final int browserNotFound = R.string.browserNotFound;
    public static final int adPositionWithTime = R.string.adPositionWithTime;
    public static final int adWithTime = R.string.adWithTime;
    public static final int adLabel = R.string.adLabel;
    public static final int separator = R.string.separator;
    public static final int skipAd = R.string.skipAd;
    public static final int defaultAdvertiser = R.string.defaultAdvertiser;
}
