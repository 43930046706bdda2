package app.auth;

/**
 * Provides the content playback progress.
 */
public interface ContentProgressProvider2 {

    /**
     * Returns an immutable snapshot of position and duration.
     */
    PlaybackProgress getContentProgress();
}
