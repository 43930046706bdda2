package app.model;

/**
 * A player host that resumes its player when audio focus comes back. PlayerManager marks the
 * host when a focus loss pauses its player, and on gain calls onFocusRegained only for a host
 * that was marked.
 */
public interface FocusHandler {
    boolean isPausedByFocusLoss();

    void markPausedByFocusLoss();

    void onFocusRegained();
}
