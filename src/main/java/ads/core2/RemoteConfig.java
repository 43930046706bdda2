package ads.core2;

/**
 * Per-type values of the session's ad config (its "type" section, read through the ad loader's
 * ConfigReader). The default is returned while there is no session or no config yet.
 */
public final class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public int getInt(String typeName, String key, int defaultValue) {
        AppComponents session = AdSessionHolder.getSession();
        ConfigReader reader = session == null ? null : session.getAdLoader().getConfigReader();
        return reader == null ? defaultValue : reader.getTypedInt(typeName, key, defaultValue);
    }
}
