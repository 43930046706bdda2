/*
 * Turns ad callbacks into analytics events sent through Tracker. Clicks and impressions of a
 * specific ad build a tertiary-filtered event that carries the ad id, optional fields from the
 * ad's JSON, and the host app's package and version. Generic AdEventType events are mapped to
 * fixed event names and sent with a primary filter and the caller's params.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import adevents.AdEventListener;
import adevents.AdEventType;

import app.analytics2.EngagementTracker;

import analytics.AnalyticsEvent;

import logging.Logger;

import tracking.Tracker;

public class MxAdEventReporter implements AdEventListener {

    private final Context mContext;


    public MxAdEventReporter(Context context) {
        this.mContext = context;
    }

    private static void putIfNotEmpty(Map<String, Object> params, String key, String value) {
        // Null and empty values are skipped, so the key is left out rather than stored blank.
        if (TextUtils.isEmpty(value)) return;

        params.put(key, value);
    }

    private void reportAdEvent(String eventName, String mxAdId, JSONObject createdAd) {
        AnalyticsEvent simple = new AnalyticsEvent(eventName, EngagementTracker.tertiaryEventFilter);

        Map<String, Object> params = simple.getParams();

        // The ad id is stored even when it is null.
        params.put("mxAdId", mxAdId);
        // optString returns "" for a missing key, so putIfNotEmpty leaves these fields out.
        putIfNotEmpty(params, "mxAdInternalId", createdAd.optString("internalId"));
        putIfNotEmpty(params, "mxAdTargetPackageName", createdAd.optString("targetPackageName"));

        final String packageName = mContext.getPackageName();

        params.put("mxAdSourcePackageName", packageName);

        try {
            // If the lookup fails, the version and Android version keys are left out, but the
            // event is still sent.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);

            params.put("mxAdSourceVersionCode", String.valueOf(packageInfo.versionCode));
            params.put("mxAdSourceVersionName", packageInfo.versionName);
            params.put("mxAdAndroidVersion", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Tracker.trackEvent(simple);
    }

    @Override
    public void onAdClick(String id, JSONObject json) {
        Logger.log("mxAd clicked: %s", id);
        reportAdEvent("mxAdClicked", id, json);
    }


    @Override
    public void onAdEvent(AdEventType event, Map<String, Object> params) {
        if (event == null) return;

        String eventName = null;

        // Event types without a case leave eventName null, and the check below returns before
        // anything is tracked.
        switch (event) {
            case CLICKED:
                eventName = "AdClicks";
                break;
            case LOAD_FAIL:
                eventName = "AdResponseFailures";
                break;
            case LOAD_SUCCESS:
                eventName = "AdResponsesSuccess";
                break;
            case NOT_SHOWN:
                eventName = "AdNotShown";
                break;
            case SHOWN:
                eventName = "AdShown";
                break;
        }

        if (TextUtils.isEmpty(eventName)) return;

        AnalyticsEvent simple = new AnalyticsEvent(eventName, EngagementTracker.primaryEventFilter);

        // The caller's params are copied into the event only when there are any.
        if (params != null && !params.isEmpty()) {
            Map<String, Object> adparams = simple.getParams();
            adparams.putAll(params);
        }

        Tracker.trackEvent(simple);
    }

    @Override
    public void onAdImpression(String id, JSONObject json) {
        Logger.log("mxAd impress: %s", id);
        reportAdEvent("mxAdImpression", id, json);
    }

}
