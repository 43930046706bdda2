package app.resources2;

import com.torvonex.videoplayer.television.R;

/** View ids of the ad overlay (values of the app's R.id). */
public final class Ids {
    private Ids() {
    }

    public static final int skipButton = R.id.skipButton;
    public static final int ctaView = R.id.ctaView;
    public static final int overlay = R.id.overlay;
    public static final int infoView = R.id.infoView;
    public static final int container = R.id.container;
}
