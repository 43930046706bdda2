/*
 * Parses a roll's JSON into song ad settings keyed by name when the roll is enabled. The
 * constructor fixes the name, defaulting to videoRoll, and then calls load, which can be called
 * again to replace the contents. Each ExtendedAd method passes this object to AdExtrasUtils.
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
import ads.nativead.AdListener;

public class AdRoll implements ExtendedAd {
    private Map<String, AdListener> adsByName;
    private boolean enabled;
    private AdListener emptyRoll;
    private JSONObject json;
    private final String name;
    private long noAdTime;
    private long minAppUsage;
    private int vastTimeout;

    public AdRoll(String rollName, JSONObject json) {
        this.vastTimeout = -1;
        this.adsByName = new HashMap();
        this.emptyRoll = new EmptyRollConfig();
        this.name = TextUtils.isEmpty(rollName) ? "videoRoll" : rollName;
        load(json);
    }

    private void clearAds() {
        this.adsByName.clear();
    }

    public void load(JSONObject json) {
        this.json = json;
        clearAds();
        // The roll stays disabled and empty unless enable is exactly the string 1. When a later
        // load is null or disabled, noAdTime, minAppUsage and vastTimeout keep their values from
        // the earlier load.
        this.enabled = false;
        if (json != null) {
            if ("1".equals(json.optString("enable"))) {
                this.enabled = true;
                this.noAdTime = json.optLong("noAdTime", 0);
                this.minAppUsage = json.optLong("minAppUsage", 0);
                this.vastTimeout = json.optInt("vastTimeOut", -1);
                JSONArray jsonAds = json.optJSONArray("ads");
                if (jsonAds != null && jsonAds.length() != 0) {
                    int len = jsonAds.length();
                    // Entries are keyed by lowercased name, so names that differ only in case,
                    // such as Pre and PRE, collide and the later one wins.
                    for (int i = 0; i < len; i++) {
                        try {
                            // Each element fails on its own: a non-object element, or one without
                            // baseUrl, throws, is printed and is skipped while the rest still
                            // load. The raw Map cast lets the AdConfig-typed variable go into the
                            // AdListener map, and the value is in fact an AdListener because
                            // SongAdConfig implements it.
                            AdConfig ad = new SongAdConfig(jsonAds.getJSONObject(i));
                            ((Map) this.adsByName).put(ad.getName().toLowerCase(Locale.ENGLISH), ad);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public JSONObject getExtras() {
        return this.json;
    }

    @Override
    public String toString() {
        return "roll map size: " + this.adsByName.size() + " info: " + this.adsByName.toString();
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
