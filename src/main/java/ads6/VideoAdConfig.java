/*
 * Holds one video ad entry's settings as final fields, built through VideoAdConfigBuilder.
 * fromJson maps each JSON key onto a builder setter and then builds the result. The private
 * constructor copies every builder field, so a built config does not change, and later setter
 * calls on the same builder do not reach it. AdSetConfig calls fromJson for each element of a
 * roll's ads array.
 */
package ads6;

import org.json.JSONObject;

public class VideoAdConfig {
    private final String adTagUrl;
    private final String apiKey;
    private final String assetKey;
    private final String contentSourceId;
    private final String descriptionUrlOfVideoAd;
    private final String drmScheme;
    private final boolean enabled;
    private final String licenseUrl;
    private final boolean needParameter;
    private final String streamFormat;
    private final String targetId;
    private final String videoId;

    /**
     * Returns null only for null input; any other object yields a config. optString returns an
     * empty string for each missing string key, except streamFormat, which falls back to HLS, and
     * needParameter defaults to true, unlike AdConfig's false. Example: {"enable":"1"} gives
     * enabled true, needParameter true, streamFormat HLS and every other string empty.
     */
    public static VideoAdConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return builder().setEnabled("1".equalsIgnoreCase(json.optString("enable"))).setTargetId(json.optString("targetId")).setAssetKey(json.optString("assetKey")).setNeedParameter(json.optBoolean("needParameter", true)).setApiKey(json.optString("apiKey")).setContentSourceId(json.optString("contentSourceId")).setLicenseUrl(json.optString("licenseUrl")).setStreamFormat(json.optString("streamFormat", "HLS")).setVideoId(json.optString("videoId")).setDrmScheme(json.optString("drmScheme")).setDescriptionUrlOfVideoAd(json.optString("descriptionUrlOfVideoAd")).setAdTagUrl(json.optString("adTagUrl")).build();
    }

    /**
     * This is the only way to obtain a builder, because its constructor is private.
     */
    public static VideoAdConfigBuilder builder() {
        return new VideoAdConfigBuilder();
    }

    private VideoAdConfig(VideoAdConfigBuilder builder) {
        this.enabled = builder.enabled;
        this.needParameter = builder.needParameter;
        this.assetKey = builder.assetKey;
        this.apiKey = builder.apiKey;
        this.contentSourceId = builder.contentSourceId;
        this.videoId = builder.videoId;
        this.streamFormat = builder.streamFormat;
        this.licenseUrl = builder.licenseUrl;
        this.drmScheme = builder.drmScheme;
        this.descriptionUrlOfVideoAd = builder.descriptionUrlOfVideoAd;
        this.adTagUrl = builder.adTagUrl;
        this.targetId = builder.targetId;
    }

    /**
     * Mutable and unchecked: unset strings stay null and unset flags stay false. Each setter
     * returns the builder, so calls chain as they do in fromJson.
     */
    public static final class VideoAdConfigBuilder {
        private String adTagUrl;
        private String apiKey;
        private String assetKey;
        private String contentSourceId;
        private String descriptionUrlOfVideoAd;
        private String drmScheme;
        private boolean enabled;
        private String licenseUrl;
        private boolean needParameter;
        private String streamFormat;
        private String targetId;
        private String videoId;

        /**
         * Each call creates a new VideoAdConfig from the builder's current values, so one builder
         * can produce several configs.
         */
        public VideoAdConfig build() {
            return new VideoAdConfig(this);
        }

        public VideoAdConfigBuilder setAdTagUrl(String adTagUrl) {
            this.adTagUrl = adTagUrl;
            return this;
        }

        public VideoAdConfigBuilder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public VideoAdConfigBuilder setAssetKey(String assetKey) {
            this.assetKey = assetKey;
            return this;
        }

        public VideoAdConfigBuilder setContentSourceId(String contentSourceId) {
            this.contentSourceId = contentSourceId;
            return this;
        }

        public VideoAdConfigBuilder setDescriptionUrlOfVideoAd(String descriptionUrlOfVideoAd) {
            this.descriptionUrlOfVideoAd = descriptionUrlOfVideoAd;
            return this;
        }

        public VideoAdConfigBuilder setDrmScheme(String drmScheme) {
            this.drmScheme = drmScheme;
            return this;
        }

        public VideoAdConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public VideoAdConfigBuilder setLicenseUrl(String licenseUrl) {
            this.licenseUrl = licenseUrl;
            return this;
        }

        public VideoAdConfigBuilder setNeedParameter(boolean needParameter) {
            this.needParameter = needParameter;
            return this;
        }

        /**
         * fromJson passes HLS here when streamFormat is absent; when this setter is called
         * directly, no default applies and null stays null.
         */
        public VideoAdConfigBuilder setStreamFormat(String streamFormat) {
            this.streamFormat = streamFormat;
            return this;
        }

        public VideoAdConfigBuilder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        public VideoAdConfigBuilder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        private VideoAdConfigBuilder() {
        }
    }
}
