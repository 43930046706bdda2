/*
 * Answers AdSettings with fixed values when no real ad applies. It returns the given name, -1 for
 * timeouts and bitrate, null for the base URL and the Pubmatic config, and false for both flags,
 * while getLong returns the caller's default.
 */
package ads6;

public class NullAdConfig implements AdSettings {
    private final String name;

    public NullAdConfig(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getMediaLoadTimeoutMs() {
        return -1;
    }

    @Override
    public int getVastTimeoutMs() {
        return -1;
    }

    @Override
    public String getBaseUrl() {
        return null;
    }

    @Override
    public int getMaxBitrate() {
        return -1;
    }

    @Override
    public boolean isNeedParameter() {
        return false;
    }

    @Override
    public long getLong(String tag, long defaultVal) {
        return defaultVal;
    }

    /**
     * Unlike AdConfig, this returns null, so callers get no Pubmatic config object here.
     */
    @Override
    public PubmaticConfig getPubmaticConfig() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
