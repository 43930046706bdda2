package player;

/**
 * Single callback with no arguments, signalling readiness.
 */
public interface ReadyListener {
    void onReady();
}
