package app.auth;

/**
 * Provides the current volume for the ad player.
 */
public interface VolumeProvider {

    /**
     * No range is enforced on the returned volume here.
     */
    int getVolume();
}
