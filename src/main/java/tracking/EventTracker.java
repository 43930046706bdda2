package tracking;

import java.util.Map;

import analytics.Analytics;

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
}
