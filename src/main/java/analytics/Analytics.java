package analytics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.EngagementTracker;
import events.Event;
import tracking.Tracker;

/**
 * Sends ad and download events by name through the app's Tracker, with the parameter maps the ad
 * code builds here.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void track(Event event) {
        Tracker.trackEvent(event);
    }

    public static void track(String name, Map<String, ?> params) {
        AnalyticsEvent event = new AnalyticsEvent(name, EngagementTracker.primaryEventFilter);
        if (params != null) {
            event.getParams().putAll(params);
        }
        Tracker.trackEvent(event);
    }

    public static void trackEvent(Event event) {
        Tracker.trackEvent(event);
    }

    /** Extras may be a Map of parameters; anything else is sent as the "extras" parameter. */
    @SuppressWarnings("unchecked")
    public static void trackEvent(String name, Object extras) {
        Map<String, Object> params = new HashMap<>();
        if (extras instanceof Map) {
            params.putAll((Map<String, Object>) extras);
        } else if (extras != null) {
            params.put("extras", extras.toString());
        }
        track(name, params);
    }

    /** Parameters of a mediation load: network, time taken, ad unit, format and outcome. */
    public static Map<String, Object> buildParams(String network, long timeTaken, String adUnitId,
                                                  String format, boolean success) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", network);
        params.put("timeTaken", timeTaken);
        params.put("adUnitId", adUnitId);
        params.put("format", format);
        params.put("success", success);
        return params;
    }

    /** Parameters of an ad's event: the ad, the time since its load started, and its ad unit. */
    public static Map<String, Object> buildParams(Object ad, long startTime, String adUnitId) {
        Map<String, Object> params = new HashMap<>();
        params.put("adType", ad == null ? null : ad.getClass().getSimpleName());
        params.put("adUnitId", adUnitId);
        if (startTime > 0) {
            params.put("timeTaken", System.currentTimeMillis() - startTime);
        }
        return params;
    }

    /** As buildParams, with the error's code and message. */
    public static Map<String, Object> buildErrorParams(Object ad, Object error, long startTime,
                                                       String adUnitId) {
        Map<String, Object> params = buildParams(ad, startTime, adUnitId);
        params.put("error", String.valueOf(error));
        return params;
    }

    /** Parameters of a claimed ad: the ad, its load time and the request key. */
    public static Map<String, Object> buildData(Object ad, long loadTime, String requestKey) {
        Map<String, Object> params = buildParams(ad, loadTime, null);
        params.put("requestKey", requestKey);
        return params;
    }

    /** An own-offer ad was shown: its id and the offer's JSON. */
    public static void trackImpression(String adId, JSONObject offer) {
        track(AnalyticsEvent.SHOWN, offerParams(adId, offer));
    }

    /** An own-offer ad was clicked: its id and the offer's JSON. */
    public static void trackClick(String adId, JSONObject offer) {
        track(AnalyticsEvent.CLICKED, offerParams(adId, offer));
    }

    private static Map<String, Object> offerParams(String adId, JSONObject offer) {
        Map<String, Object> params = new HashMap<>();
        params.put("adId", adId);
        params.put("offer", offer == null ? "" : offer.toString());
        return params;
    }
}
