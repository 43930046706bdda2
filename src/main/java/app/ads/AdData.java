/*
 * Holds the settings for one ad, which are filled only through AdDataBuilder and readable through
 * getters. The private constructor copies each builder field once, so later builder changes do not
 * affect an AdData that has already been built. Several integer settings default to -1 when no
 * setter is called, playerType defaults to PLAYER_TYPE_DEFAULT, and loadTimeoutMs defaults to
 * 12000 ms with no setter.
 */
package app.ads;

import ads6.PubmaticConfig;

public class AdData {
    private final String adUrl;
    /**
     * AdUrlFactory fills this from the ad settings' max bitrate.
     */
    private int priority;
    private int mediaLoadTimeoutMs;
    private PubmaticConfig adMetadata;
    private int vastTimeoutMs;
    private long loadTimeoutMs;
    private ParamsProvider adSource;
    private int playerType;
    private String adName;
    private int initialBufferSizeMs;
    private int initialMaxResolution;
    private boolean customTabEnabled;

    public String getAdName() {
        return adName;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getInitialBufferSizeMs() {
        return initialBufferSizeMs;
    }

    public int getInitialMaxResolution() {
        return initialMaxResolution;
    }

    public int getPriority() {
        return priority;
    }

    public int getMediaLoadTimeoutMs() {
        return mediaLoadTimeoutMs;
    }

    public PubmaticConfig getAdMetadata() {
        return adMetadata;
    }

    public int getPlayerType() {
        return playerType;
    }

    public int getVastTimeoutMs() {
        return vastTimeoutMs;
    }

    public ParamsProvider getAdSource() {
        return adSource;
    }

    public boolean isCustomTabEnabled() {
        return customTabEnabled;
    }

    @Override
    public String toString() {
        // Only the URL and the two timeouts appear in the output. All other fields are left out.
        return "AdData{" +
                "adUrl='" + adUrl + '\'' +
                ", vastTimeOutInMs=" + vastTimeoutMs +
                ", mediaLoadTimeOutInMs=" + mediaLoadTimeoutMs +
                '}';
    }

    /**
     * References such as adSource and adMetadata are shared with the builder, not cloned.
     */
    private AdData(AdDataBuilder builder) {
        adUrl = builder.adUrl;
        adName = builder.adName;
        vastTimeoutMs = builder.vastTimeoutMs;
        mediaLoadTimeoutMs = builder.mediaLoadTimeoutMs;
        priority = builder.priority;
        loadTimeoutMs = builder.loadTimeoutMs;
        adSource = builder.adSource;
        adMetadata = builder.adMetadata;
        playerType = builder.playerType;
        initialBufferSizeMs = builder.initialBufferSizeMs;
        initialMaxResolution = builder.initialMaxResolution;
        customTabEnabled = builder.customTabEnabled;
    }

    public static final class AdDataBuilder {
        private final String adUrl;
        /**
         * A value of -1 stands for "not set" here and for the other integer settings below.
         */
        private int priority = -1;
        private int mediaLoadTimeoutMs = -1;
        private int vastTimeoutMs = -1;
        /**
         * 12 * 1000 gives 12000 ms. No builder setter changes it.
         */
        private long loadTimeoutMs = 12 * 1000;
        private ParamsProvider adSource;
        private PubmaticConfig adMetadata;
        /**
         * PLAYER_TYPE_DEFAULT is a non-final static, so its value is read when each builder is
         * created.
         */
        private int playerType = AdUrlFactory.PLAYER_TYPE_DEFAULT;
        private String adName;
        private int initialBufferSizeMs = -1;
        private int initialMaxResolution = -1;
        private boolean customTabEnabled;

        /**
         * The URL is the only required value, and it cannot be changed after construction.
         */
        public AdDataBuilder(String adUrl) {
            this.adUrl = adUrl;
        }

        /**
         * Each call creates a new AdData from the builder's current values, so one builder can
         * produce several objects.
         */
        public AdData build() {
            return new AdData(this);
        }

        public AdDataBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public AdDataBuilder setMediaLoadTimeoutMs(int mediaLoadTimeoutMs) {
            this.mediaLoadTimeoutMs = mediaLoadTimeoutMs;
            return this;
        }

        public AdDataBuilder setAdMetadata(PubmaticConfig metadata) {
            this.adMetadata = metadata;
            return this;
        }

        public AdDataBuilder setCustomTabEnabled(boolean enabled) {
            customTabEnabled = enabled;
            return this;
        }

        public AdDataBuilder setInitialBufferSizeMs(int bufferSize) {
            this.initialBufferSizeMs = bufferSize;
            return this;
        }

        public AdDataBuilder setInitialMaxResolution(int maxResolution) {
            this.initialMaxResolution = maxResolution;
            return this;
        }

        public AdDataBuilder setAdSource(ParamsProvider adSource) {
            this.adSource = adSource;
            return this;
        }

        public AdDataBuilder setAdName(String adName) {
            this.adName = adName;
            return this;
        }

        public AdDataBuilder setPlayerType(int playerType) {
            this.playerType = playerType;
            return this;
        }

        public AdDataBuilder setVastTimeoutMs(int vastTimeoutMs) {
            this.vastTimeoutMs = vastTimeoutMs;
            return this;
        }
    }
}
