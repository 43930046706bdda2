package adcore;

import com.torvonex.videoplayer.television.R;

/** Dimensions of the ad views (values of the app's R.dimen). */
public final class Dimens {
    private Dimens() {
    }

    public static final int cornerRadius = R.dimen.ad_label_corner_radius;
}
