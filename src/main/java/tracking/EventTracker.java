package tracking;

import java.util.Map;

import analytics.Analytics;
import ads.nativead.NativeAd;
import com.torvitec.monetize.v2.nativead.internal.LoadedAd;

/**
 * Reports an ad's events (loaded, failed, shown, clicked, closed) by name, with the parameters
 * built here from the ad and the start of its load.
 */
public class EventTracker {

    public void track(String name, Map<String, Object> params) {
        Analytics.track(name, params);
    }

    /** The ad, the time since its load started and the URI it was requested for. */
    public Map<String, Object> buildEvent(Object ad, long loadStart, String uri) {
        return Analytics.buildParams(ad, loadStart, uri);
    }

    /** The ad, its error code and the time since its load started. */
    public Map<String, Object> buildErrorEvent(Object ad, int errorCode, long loadStart) {
        return Analytics.buildErrorParams(ad, errorCode, loadStart, null);
    }

    /** A load's success: the ad, the time since its load started and the URI it was requested for. */
    public Map<String, Object> buildSuccess(Object ad, long loadStart, String uri) {
        return buildEvent(ad, loadStart, uri);
    }

    /** A load's failure: the ad, its error code, the time since its load started and the URI. */
    public Map<String, Object> buildFailure(Object ad, String errorCode, long loadStart, String uri) {
        return Analytics.buildErrorParams(ad, errorCode, loadStart, uri);
    }

    /** A cached ad's event: its SDK ad, the start of its load, its id, URI, type, source and load state. */
    public Map<String, Object> buildEventData(LoadedAd ad) {
        Map<String, Object> params = Analytics.buildParams(ad.getAd(), ad.getLastUpdated(), ad.getAdId());
        params.put("uri", ad.getUriString());
        params.put("type", ad.getType());
        params.put("source", ad.getSource());
        params.put("loadState", ad.getLoadState());
        return params;
    }

    /** Reports the cached ad's event with the reason it was not shown or not taken. */
    public void trackWithReason(String name, LoadedAd ad, String reason) {
        Map<String, Object> params = buildEventData(ad);
        params.put("reason", reason);
        track(name, params);
    }

    /** The placement, its load state and URI, with the given extra parameters added. */
    public Map<String, Object> buildParams(NativeAd ad, int loadState, Map<String, Object> extras, String uri) {
        Map<String, Object> params = Analytics.buildParams(ad, 0, ad.getId());
        params.put("uri", uri);
        params.put("loadState", loadState);
        if (extras != null) params.putAll(extras);
        return params;
    }
}
