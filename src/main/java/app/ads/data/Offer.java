/*
 * Holds one offer's display and action fields parsed from JSON, together with the source object.
 * Instances come only from fromJson, because the constructor is private. fromJson reads each key
 * with a default, so missing keys become empty strings rather than null, except actionType, which
 * defaults to "google_play".
 */
package app.ads.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class Offer {

    private String cover;
    private String title;
    private String description;
    private String icon;
    private String action;
    private String targetPackageName;
    private String id;
    private String interstitialUrl;
    private String actionType;
    private String actionUrl;
    /**
     * The source object, kept by reference; NativeOfferAd passes it along with impression and
     * click tracking.
     */
    private JSONObject json;

    public String getAction() {
        return action;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Goes through identity, which returns id unchanged.
     */
    public String getId() {
        return identity(id);
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getInterstitialUrl() {
        return interstitialUrl;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Leaves out interstitialUrl, actionType, actionUrl and json.
     */
    @Override
    public String toString() {
        return "Offer{" +
                "cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", action='" + action + '\'' +
                ", targetPackageName='" + targetPackageName + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterstitialUrl(String interstitialUrl) {
        this.interstitialUrl = interstitialUrl;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.targetPackageName = targetPackageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * True only when actionUrl is non-empty and actionType is exactly "web_h5". The fromJson
     * default of "google_play" gives false even when a URL is present, so such clicks go to the
     * store.
     */
    public boolean hasWebAction() {
        return !TextUtils.isEmpty(actionUrl) && TextUtils.equals(actionType, "web_h5");
    }

    private Offer() {

    }

    private static String optString(JSONObject jsonObject, String key) {
        return optStringOrDefault(jsonObject, key, "");
    }

    private static String optStringOrDefault(JSONObject jsonObject, String key, String def) {
        return jsonObject.optString(key, def);
    }

    /**
     * Null input returns null. The id comes from the caller, not from the JSON.
     */
    public static Offer fromJson(JSONObject json, String id) {
        if (json == null) {
            return null;
        }

        Offer offer = new Offer();
        offer.json = json;
        offer.setId(id);
        offer.setCover(optString(json, "cover"));
        offer.setAction(optString(json, "action"));
        offer.setDescription(optString(json, "description"));
        offer.setIcon(optString(json, "icon"));
        offer.setTargetPackageName(optString(json, "targetPackageName"));
        offer.setTitle(optString(json, "title"));
        offer.setInterstitialUrl(optString(json, "interstitialUrl"));
        offer.setActionType(optStringOrDefault(json, "actionType", "google_play"));
        offer.setActionUrl(optString(json, "actionUrl"));
        return offer;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String identity(String value) {
        return value;
    }
}
