/*
 * Reads one ad entry's JSON into settings and serves them through AdSettings. The constructor
 * reads every key once: baseUrl is required, and each other key falls back to a default such as
 * -1, 0 or false when absent. It also builds the Pubmatic and APS sub-configs from nested objects
 * and hands both the same mediation timeout. The source JSON is kept, so getLong can read any
 * other numeric key later without a dedicated field.
 */
package ads6;

import org.json.JSONException;
import org.json.JSONObject;

import ads.sdk.AdController;

public class AdConfig implements AdSettings {
    private final String baseUrl;
    private final int vastTimeoutMs;
    private final float thresholdBetweenAdsOnSeek;
    private final long preloadDuration;
    private final String cmsId;
    private final JSONObject json;
    private int maxCountPerPlay;
    private final int maxBitrate;
    private int minDuration;
    private final String name;
    private final boolean needParameter;
    private final long mediationTimeoutMilli;
    private int retryCount = 0;
    private final String theaterModeUrl;
    private int timeInterval;
    private final int timeout;
    private final boolean enabled;
    private PubmaticConfig pubmaticConfig;
    private APSConfig apsConfig;
    private final long adPlaybackDelayDuringScrubMs;
    private final long adPreloadFakeProgressThresholdMs;
    private final boolean watchTimeBasedAdsEnabled;
    private final int fakeCuePointsDistanceMs;
    private int interval;

    public AdConfig(JSONObject json) throws JSONException {
        this.json = json;
        // An entry with no name is called default, which is the name AdRollGroup.getAd looks up
        // when asked for an empty name.
        this.name = json.optString("name", "default");
        // getString throws JSONException when baseUrl is absent, so construction fails; AdRoll and
        // AdRollGroup catch that for each entry and skip it.
        this.baseUrl = json.getString("baseUrl");
        this.theaterModeUrl = json.optString("theaterModeUrl");
        // Enabled only when enable is the string "1" and AdController.getInstance().isAllowed accepts
        // the JSON.
        this.enabled = "1".equals(json.optString("enable")) && AdController.getInstance().isAllowed(json);
        this.needParameter = json.optBoolean("needParameter", false);
        this.timeout = json.optInt("mediaLoadTimeoutInMs", -1);
        this.vastTimeoutMs = json.optInt("vastTimeoutInMs", -1);
        this.maxBitrate = json.optInt("maxBitrate", -1);
        // Passing null as the fallback makes cmsId null, not an empty string, when the key is
        // absent.
        this.cmsId = json.optString("cmsId", null);
        // Read before the sub-configs because both constructors take it; when the key is absent it
        // is 1000.
        this.mediationTimeoutMilli = json.optLong("mediationTimeOutInMilli", 1000L);
        // Built even when pubmaticConfig is absent: optJSONObject then gives null and
        // PubmaticConfig stays disabled, so getPubmaticConfig does not return null from this
        // class.
        this.pubmaticConfig = new PubmaticConfig(json.optJSONObject("pubmaticConfig"), this.mediationTimeoutMilli);
        this.apsConfig = new APSConfig(json.optJSONObject("apsConfig"), this.mediationTimeoutMilli);
        this.preloadDuration = json.optLong("preloadDuration", -1L);
        this.thresholdBetweenAdsOnSeek = (float) json.optDouble("thresholdBetweenAdsOnSeek", 0.699999988079071);
        this.adPlaybackDelayDuringScrubMs = json.optLong("adPlaybackDelayDuringScrubMs", -1L);
        this.adPreloadFakeProgressThresholdMs = json.optLong("adPreloadFakeProgressThresholdMs", -1L);
        this.watchTimeBasedAdsEnabled = json.optBoolean("enableWatchTimeBaseAds", false);
        this.fakeCuePointsDistanceMs = json.optInt("fakeCuePointsDistanceMs", 30000);
        this.minDuration = json.optInt("minDuration", -1);
        this.interval = json.optInt("interval", 0);
        this.timeInterval = json.optInt("timeInterval", 0);
        this.maxCountPerPlay = json.optInt("maxCountPerPlay", 0);
        this.retryCount = json.optInt("retry", 0);
    }

    @Override
    public int getMediaLoadTimeoutMs() {
        return this.timeout;
    }

    @Override
    public int getVastTimeoutMs() {
        return this.vastTimeoutMs;
    }

    @Override
    public String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public int getMaxBitrate() {
        return this.maxBitrate;
    }

    @Override
    public boolean isNeedParameter() {
        return this.needParameter;
    }

    @Override
    public long getLong(String tag, long defaultVal) {
        return this.json.optLong(tag, defaultVal);
    }

    @Override
    public PubmaticConfig getPubmaticConfig() {
        return this.pubmaticConfig;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
}
