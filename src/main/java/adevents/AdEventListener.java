package adevents;

import java.util.Map;

import org.json.JSONObject;

/**
 * Told of ad clicks and impressions (with the ad's JSON) and of generic ad events with their params.
 * The ad config builder takes one as the session's event reporter.
 */
public interface AdEventListener {
    void onAdClick(String id, JSONObject json);

    void onAdEvent(AdEventType event, Map<String, Object> params);

    void onAdImpression(String id, JSONObject json);
}
