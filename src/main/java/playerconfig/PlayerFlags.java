package playerconfig;

/**
 * Process-wide player switches. enabled is set once a live player screen has set up its player.
 */
public final class PlayerFlags {

    public static boolean enabled;

    private PlayerFlags() {
    }
}
