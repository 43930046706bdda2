/*
 * Read-only ad settings: URLs, timeouts, bitrate, flags, Pubmatic config and any long value by
 * key. AdConfig and NullAdConfig implement it.
 */
package ads6;

public interface AdSettings {
    String getBaseUrl();

    long getLong(String key, long defaultValue);

    int getMaxBitrate();

    int getMediaLoadTimeoutMs();

    String getName();

    PubmaticConfig getPubmaticConfig();

    int getVastTimeoutMs();

    boolean isEnabled();

    boolean isNeedParameter();
}
