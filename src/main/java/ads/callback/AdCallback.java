package ads.callback;

/**
 * Marks the ad unit configs of a roll (the song ad units and the empty roll) as listeners of the
 * roll's ad breaks.
 */
public interface AdCallback {
}
