package adcore;

/**
 * The ad config variant in use. Placement keys carry its suffix ("ads" + suffix, "parallel" +
 * suffix, "waitTime" + suffix), so a variant's values win over the plain keys; the default variant
 * has an empty suffix.
 */
public final class AdConfig {
    private static volatile AdConfig current = new AdConfig("");

    private final String suffix;

    private AdConfig(String suffix) {
        this.suffix = suffix;
    }

    public static AdConfig getCurrent() {
        return current;
    }

    public String getSuffix() {
        return suffix;
    }
}
