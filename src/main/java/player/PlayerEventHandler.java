package player;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

/**
 * Abstract base that meets the AnalyticsListener and MediaSourceEventListener contracts through
 * their default methods. Of the Player methods, only setSize is implemented here, so subclasses
 * must supply the rest and override only the callbacks they handle.
 */
public abstract class PlayerEventHandler implements Player, AnalyticsListener, MediaSourceEventListener {

    @Override
    public void setSize(int width, int height) {

    }
}
