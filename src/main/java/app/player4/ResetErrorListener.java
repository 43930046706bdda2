package app.player4;

/**
 * Told of every player state event, so a listener can reset its error handling (for example its
 * retry budget) when playback is healthy again.
 */
public interface ResetErrorListener {
    void onStateChanged(int state);
}
