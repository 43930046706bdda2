/*
 * Parses a roll's enable flag and its ads array into a list of VideoAdConfig objects, and serves
 * as the AdParser that AdDataStore registers. Instances come only from AdSetBuilder. parse refills
 * the same instance on each call and returns either that instance or null.
 */
package ads6;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.sdk.AdController;

public class AdSetConfig implements AdParser {
    private List<Object> ads = new ArrayList();
    private boolean enabled;

    public static AdSetBuilder newBuilder() {
        return new AdSetBuilder();
    }

    private void reset() {
        setEnabled(false);
        getAds().clear();
    }

    @Override
    public AdSetConfig parse(JSONObject jsonObject) {
        // reset runs first so nothing from an earlier parse survives a null or failed one.
        reset();
        if (jsonObject == null) {
            return null;
        }
        setEnabled("1".equals(jsonObject.optString("enable")) && AdController.getInstance().isAllowed(jsonObject));
        JSONArray jsonArray = jsonObject.optJSONArray("ads");
        // With no ads, enabled is cleared again even if enable was 1, and null tells the caller
        // that nothing was parsed.
        if (jsonArray == null || jsonArray.length() <= 0) {
            reset();
            return null;
        }
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            // optJSONObject gives null for a non-object element, which fromJson turns into null,
            // so such elements are skipped.
            VideoAdConfig videoAdConfig = VideoAdConfig.fromJson(jsonArray.optJSONObject(i));
            if (videoAdConfig != null) {
                this.ads.add(videoAdConfig);
            }
        }
        return this;
    }

    public List<Object> getAds() {
        return this.ads;
    }

    public void setAds(List<Object> ads) {
        this.ads = ads;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The builder's list is taken as it is, replacing the field's own initial list.
     */
    private AdSetConfig(AdSetBuilder builder) {
        setEnabled(builder.enabled);
        setAds(builder.ads);
    }

    public static final class AdSetBuilder {
        private List<Object> ads = new ArrayList();
        private boolean enabled = false;

        public AdSetConfig build() {
            return new AdSetConfig(this);
        }

        private AdSetBuilder() {
        }
    }
}
