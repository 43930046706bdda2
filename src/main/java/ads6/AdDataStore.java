/*
 * Holds one roll's JSON and, when the roll name has a registered parser, the parsed result of that
 * JSON. load replaces the JSON, clears earlier results and then runs the parser. The ExtendedAd
 * methods hand this object to AdExtrasUtils.
 */
package ads6;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.ads4.AdNodeChain;
import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;

public class AdDataStore implements ExtendedAd {
    /**
     * Lowercased with Locale.ENGLISH so the key is the same under any device locale. load matches
     * rollName against it exactly, so a store created as videoDaiRoll finds no parser, while
     * videodairoll does.
     */
    public static final String daiRollKey = "videoDaiRoll".toLowerCase(Locale.ENGLISH);
    private JSONObject json;
    private Map<String, Object> results = new HashMap();
    private final String rollName;
    /**
     * Each store gets its own AdSetConfig. Because parse returns that instance or null, the stored
     * result is the parser object itself.
     */
    private Map<String, AdParser> parsers = new HashMap<String, AdParser>() {
        {
            put(AdDataStore.daiRollKey, AdSetConfig.newBuilder().build());
        }
    };

    public static AdDataStore create(String rollName) {
        return new AdDataStore(rollName);
    }

    public void load(JSONObject jsonObject) {
        this.json = jsonObject;
        clear();
        if (jsonObject != null && this.rollName != null && this.parsers.get(this.rollName) != null) {
            this.results.put(this.rollName, this.parsers.get(this.rollName).parse(jsonObject));
        }
    }

    public void clear() {
        this.results.clear();
    }

    @Override
    public JSONObject getExtras() {
        return this.json;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A parse that returned null still leaves an entry, so the prefix reads ERROR only when
        // load stored nothing.
        sb.append(this.results.isEmpty() ? "ERROR: " : "INFO: ").append("data: ").append(this.results.toString());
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

    public AdDataStore(String rollName) {
        this.rollName = rollName;
    }
}
