/*
 * Turns a JSON ad configuration into named ad groups, one set for portrait and one for landscape.
 * setConfig stores the JSON, clears the old groups and parses each orientation in turn. Each array
 * entry becomes an interstitial or native provider through the factory, with a per-entry deep-link
 * URI built from the base URI. Groups are held in a map keyed by orientation and group name. The
 * ExtendedAd methods delegate to AdExtrasUtils and expose the raw JSON as the extras.
 */
package ads.config;

import android.net.Uri;
import android.text.TextUtils;

import ads.core2.AdProviderFactory;
import ads.core2.AppContextProvider;
import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;
import ads.interstitial.AdProvider;
import ads.interstitial.AppStartInterstitial;
import app.ads4.AdNodeChain;
import app.navigation2.PanelNative;
import app.navigation2.SimpleDeepLink;

import com.torvitec.monetize.v2.nativead.internal.AdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig implements ExtendedAd {
    private final Uri baseUri;
    private final AdProviderFactory loader;
    private final AppContextProvider context;
    /**
     * Filled by parseOrientation and emptied by clearGroups; keys come from makeKey.
     */
    private Map<String, AdGroup> groups = new HashMap<>();
    /**
     * Last value passed to setConfig, null included; returned as the extras.
     */
    private JSONObject config;

    public AdConfig(Uri baseUri, AdProviderFactory loader, AppContextProvider context) {
        this.baseUri = baseUri;
        this.loader = loader;
        this.context = context;
    }

    /**
     * Lower-cases the joined key, so "Portrait" and "Top" give "portrait_top", and keys differing
     * only in case share one slot.
     */
    private String makeKey(String orientation, String key) {
        return (orientation + "_" + key).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Reads config[orientation] as an object whose keys are group names and whose values are
     * arrays of ad entries; an absent orientation adds nothing, and a non-array value is skipped.
     */
    private void parseOrientation(String orientation, Uri baseUri, JSONObject config, AdProviderFactory loader, AppContextProvider context) throws JSONException {
        JSONObject value = config.optJSONObject(orientation);
        if (value == null) return;
        Iterator<String> keys = value.keys();
        while (keys.hasNext()) {
            String groupName = keys.next();
            JSONArray arrayValue = value.optJSONArray(groupName);
            if (arrayValue == null) {
                continue;
            }
            // IDs look like "portrait:0", "portrait:1"; each serves as the URI path segment and as
            // the name used to pick the entry back out below.
            JSONArray ids = new JSONArray();
            //Generate DeepLink ID's
            for (int i = 0; i < arrayValue.length(); i++) {
                ids.put(orientation + ":" + i);
            }
            List<AdGroup.AdGroupItem> adGroupItems = new ArrayList<>();
            for (int i = 0; i < arrayValue.length(); i++) {
                JSONObject ad = arrayValue.optJSONObject(i);
                final String type = ad.optString("type");
                // An entry without a type is skipped, but its index and ID are still used up, so
                // IDs keep matching array positions.
                if (TextUtils.isEmpty(type)) continue;
                final String id = ids.optString(i);
                Uri uri = baseUri.buildUpon()
                        .appendPath(id)
                        .build();
                if (AdProvider.isRegistered(type)) {
                    // toJSONObject(ids) pairs each ID with the entry at the same position, so
                    // optJSONObject(id) returns this entry; for [{"type":"a"}] it builds
                    // {"portrait:0":{"type":"a"}}.
                    AppStartInterstitial provider = (AppStartInterstitial) loader.createAd(new SimpleDeepLink("DFPInterstitial", uri, arrayValue.toJSONObject(ids).optJSONObject(id)), context);
                    adGroupItems.add(new AdGroup.AdGroupItem(type, provider));
                } else if (AdType.isRegistered(type)) {
                    PanelNative provider = (PanelNative) loader.createAd(new SimpleDeepLink("panelNative", uri, arrayValue.toJSONObject(ids).optJSONObject(id)), context);
                    adGroupItems.add(new AdGroup.AdGroupItem(type, provider));
                }
            }
            // The group is stored even when no entry produced a provider.
            AdGroup group = new AdGroup(adGroupItems);
            // A later group whose name differs only in case replaces the earlier one.
            groups.put(makeKey(orientation, groupName), group);
        }
    }

    public void setConfig(JSONObject config) {
        this.config = config;
        // A null config is recorded but the existing groups are left as they were.
        if (config == null) {
            return;
        }
        // Clearing first means groups from an earlier config do not survive a reparse.
        clearGroups();
        try {
            parseOrientation("portrait", baseUri, config, loader, context);
            parseOrientation("landscape", baseUri, config, loader, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearGroups() {
        groups.clear();
    }

    @Override
    public JSONObject getExtras() {
        return config;
    }

    @Override
    public String toString() {
        // The prefix marks whether parsing produced any group.
        String error = groups.isEmpty() ? "ERROR: " : "INFO: ";
        return error + "data: " + groups.toString();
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
    public boolean isSameAs(ExtendedAd adExtras) {
        return AdExtrasUtils.haveSameExtras(this, adExtras);
    }

    @Override
    public ExtendedAd copy() {
        return AdExtrasUtils.cloneAd(this);
    }

    @Override
    public void setListener(AdNodeChain listener) {
        AdExtrasUtils.notifyTarget(this, listener);
    }
}
