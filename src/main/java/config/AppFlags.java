package config;

/**
 * Process-wide state flags.
 */
public final class AppFlags {

    /**
     * True from the live player activity's onCreate until its onDestroy.
     */
    public static boolean isActive;

    private AppFlags() {
    }
}
