/*
 * Wraps a host map with the time it was saved, in milliseconds since the epoch, and converts it to
 * and from JSON through the shared Gson instance. fromJson returns null for empty or unparsable
 * text, and toJson returns null if serialization throws, so callers can treat null as no cache.
 */
package cdn;

import android.text.TextUtils;

import app.media.info.GsonHolder;

import java.util.Map;

public class CdnCacheEntry {
    private Map<String, String> cdns;
    private long timestamp;

    public CdnCacheEntry(long timestamp, Map<String, String> cdns) {
        this.timestamp = timestamp;
        this.cdns = cdns;
    }

    public static String toTimestampedJson(Map<String, String> cdns) {
        return new CdnCacheEntry(System.currentTimeMillis(), cdns).toJson();
    }

    public static CdnCacheEntry fromJson(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GsonHolder.getGson().fromJson(json, CdnCacheEntry.class);
        } catch (Exception e) {
            return null;
        }
    }

    public Map<String, String> getCdns() {
        return cdns;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String toJson() {
        try {
            return GsonHolder.getGson().toJson(this);
        } catch (Exception e) {
            return null;
        }
    }
}
