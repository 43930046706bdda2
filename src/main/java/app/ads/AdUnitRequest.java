/*
 * Turns an ad request's data into analytics events. The constructor pulls the ad unit id from the
 * ad URL. onEvent merges that id, the ad name and the ad source's params into the event params,
 * drops empty entries and sends the result to Tracker.
 */
package app.ads;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ads.playback.BaseAdRequest;
import app.analytics2.EngagementTracker;
import analytics.AnalyticsEvent;
import events.Event;
import tracking.Tracker;

public class AdUnitRequest extends BaseAdRequest {

    private String adUnitId;
    private boolean isVmap;
    private final AdData adParams;

    public AdUnitRequest(String type, AdData params) {
        super(type);
        this.type = type;
        this.adParams = params;
        // Any parsing error is swallowed, leaving adUnitId null, and onEvent then simply omits it.
        // For example, a URL ending ?iu=/12/home&output=xml_vmap1 gives adUnitId /12/home.
        try {
            String adUrl = adParams.getAdUrl();
            this.adUnitId = Uri.parse(adUrl).getQueryParameter("iu");
            String output = Uri.parse(adUrl).getQueryParameter("output");
            this.isVmap = !TextUtils.isEmpty(output) && output.contains("vmap");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEvent(String api, Map<String, String> params) {
        // With no ad data, only the empty-entry filtering below applies to the caller's params.
        if (this.adParams != null) {
            if (!TextUtils.isEmpty(this.adUnitId)) {
                params.put("adUnitId", this.adUnitId);
            }
            if (!TextUtils.isEmpty(this.adParams.getAdName())) {
                params.put("adUnitName", this.adParams.getAdName());
            }
            // A non-empty video_id is copied to vId, and it also stays under its own key through
            // the putAll below.
            Map<String, String> paramsProviderParams = adParams.getAdSource().getParams();
            if (paramsProviderParams.containsKey("video_id") && !TextUtils.isEmpty(paramsProviderParams.get("video_id"))) {
                params.put("vId", paramsProviderParams.get("video_id"));
            }
            // Added last, so a source param overwrites any same-named key that the caller or the
            // lines above put in, adUnitId included.
            params.putAll(paramsProviderParams);
        }
        // Copies only entries whose key and value are both non-empty, so {a=1, b=""} yields {a=1}.
        // The caller's map itself keeps the empty entries.
        Map<String, String> nonEmptyParams = new HashMap<>(params.size());
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                nonEmptyParams.put(key, value);
            }
        }
        Event event = new AnalyticsEvent(
                api, EngagementTracker.primaryEventFilter);
        event.getParams().putAll(nonEmptyParams);
        Tracker.trackEvent(event);
    }


}
