/*
 * Reads a nested Pubmatic JSON object into a publisher ID, a profile ID, an ad unit ID and a
 * timeout supplied by the caller. With a null object every field stays at its Java default, so the
 * config is disabled and its timeout is zero.
 */
package ads6;

import android.text.TextUtils;

import org.json.JSONObject;

public class PubmaticConfig {
    private String adUnitId;
    private boolean enabled;
    private final JSONObject json;
    private String pubId;
    private int profileId;
    private long timeoutMilli;

    public PubmaticConfig(JSONObject jsonObject, long mediaTimeoutMilli) {
        this.json = jsonObject;
        if (this.json != null) {
            this.enabled = this.json.optBoolean("enable", false);
            this.pubId = this.json.optString("pubId", null);
            this.profileId = this.json.optInt("profileId", -1);
            this.adUnitId = this.json.optString("adUnitId", null);
            // enable alone is not enough. For example, a missing profileId reads as -1 and forces
            // enabled to false, and so does an empty pubId or adUnitId.
            if (TextUtils.isEmpty(this.pubId) || this.profileId == -1 || TextUtils.isEmpty(this.adUnitId)) {
                this.enabled = false;
            }
            this.timeoutMilli = mediaTimeoutMilli;
        }
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public int getProfileId() {
        return this.profileId;
    }

    public String getPubId() {
        return this.pubId;
    }

    public long getTimeoutMilli() {
        return this.timeoutMilli;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
