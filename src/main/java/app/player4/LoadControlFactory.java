package app.player4;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * Buffering policy of the app's players (ExoPlayer's default buffer sizes and durations).
 */
public class LoadControlFactory extends DefaultLoadControl {

    public LoadControlFactory() {
        super();
    }
}
