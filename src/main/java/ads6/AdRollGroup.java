/*
 * Parses a roll's JSON into AdConfig entries keyed by lowercased name and answers lookups by ad
 * name. load rebuilds the map each time it is called. getAd never returns null: a disabled roll or
 * an unknown name yields a shared NullAdConfig named emptyRoll, whose isEnabled is false.
 */
package ads6;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads4.AdNodeChain;
import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;

public class AdRollGroup implements ExtendedAd {
    private Map<String, AdSettings> adsByName;
    private boolean enabled;
    private final AdSettings emptyRoll;
    private JSONObject json;
    private final String name;
    private int vastTimeout;

    public AdRollGroup(String rollName, JSONObject json) {
        this.vastTimeout = -1;
        this.adsByName = new HashMap();
        this.emptyRoll = new NullAdConfig("emptyRoll");
        this.name = TextUtils.isEmpty(rollName) ? "videoRoll" : rollName;
        load(json);
    }

    private void clearAds() {
        this.adsByName.clear();
    }

    public void load(JSONObject json) {
        // The map is cleared before the null check, so load(null) empties the roll but keeps the
        // previous JSON as extras, because json is replaced only for a non-null argument.
        clearAds();
        this.enabled = false;
        if (json != null) {
            this.json = json;
            if ("1".equals(this.json.optString("enable"))) {
                this.enabled = true;
                this.vastTimeout = this.json.optInt("vastTimeOut", -1);
                JSONArray jsonAds = this.json.optJSONArray("ads");
                if (jsonAds != null && jsonAds.length() != 0) {
                    int len = jsonAds.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            // A bad element, such as one missing baseUrl, throws inside the try
                            // and is skipped while later elements still load; when names repeat,
                            // the last entry is kept.
                            AdConfig ad = new AdConfig(jsonAds.getJSONObject(i));
                            this.adsByName.put(ad.getName().toLowerCase(Locale.ENGLISH), ad);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: with an entry named Pre, getAd("PRE") finds it under pre. getAd(null) and getAd("")
     * look up default, which is the name AdConfig gives an entry that has none.
     */
    public AdSettings getAd(String adName) {
        if (!this.enabled) {
            return this.emptyRoll;
        }
        if (TextUtils.isEmpty(adName)) {
            adName = "default";
        }
        AdSettings ad = this.adsByName.get(adName.toLowerCase(Locale.ENGLISH));
        return ad == null ? this.emptyRoll : ad;
    }

    @Override
    public JSONObject getExtras() {
        return this.json;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.adsByName.isEmpty() ? "ERROR: " : "INFO: ").append("data: ").append(this.adsByName.toString());
        return sb.toString();
    }

    @Override
    public void release() {
        AdExtrasUtils.dispatchEvent(this);
    }

    @Override
    public boolean isPrefetchEnabled() {
        return AdExtrasUtils.isPrefetchEnabled(this);
    }

    @Override
    public boolean isSameAs(ExtendedAd adData) {
        return AdExtrasUtils.haveSameExtras(this, adData);
    }

    @Override
    public ExtendedAd copy() {
        return AdExtrasUtils.cloneAd(this);
    }

    @Override
    public void setListener(AdNodeChain host) {
        AdExtrasUtils.notifyTarget(this, host);
    }
}
