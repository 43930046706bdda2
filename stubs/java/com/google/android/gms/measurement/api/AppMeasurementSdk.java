// Stand-in for Play services' com.google.android.gms.measurement.api.AppMeasurementSdk (not served by any registry).
// Keeps in memory what the app reads back (user properties, conditional user properties, current screen, default
// event parameters, consent) and hands logged events to the registered listeners; nothing is sent anywhere.
package com.google.android.gms.measurement.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurementSdk {
    private static final int MAX_USER_PROPERTIES = 25;

    private final Context context;
    private final String origin;
    private final String gmpAppId;
    private final String appInstanceId = UUID.randomUUID().toString();
    private final Map<String, Object> userProperties = new LinkedHashMap<>();
    private final Map<String, Bundle> conditionalProperties = new LinkedHashMap<>();
    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Bundle defaultEventParameters = new Bundle();
    private String screenName;
    private String screenClass;
    private boolean dataCollectionEnabled = true;
    private long lastEventId;

    private AppMeasurementSdk(Context context, String origin, String gmpAppId) {
        this.context = context;
        this.origin = origin;
        this.gmpAppId = gmpAppId;
    }

    public static AppMeasurementSdk getInstance(Context context, String origin, String gmpAppId, String appIdOrigin, Bundle bundle) {
        return new AppMeasurementSdk(context.getApplicationContext() != null ? context.getApplicationContext() : context, origin, gmpAppId);
    }

    /** Ad unit exposure is not read back by the app: dropped. */
    public void beginAdUnitExposure(String adUnitId) {}

    public void endAdUnitExposure(String adUnitId) {}

    public void logEvent(String origin, String name, Bundle params) {
        if (!dataCollectionEnabled) return;
        Bundle merged;
        long id;
        synchronized (this) {
            merged = new Bundle(defaultEventParameters);
            id = generateEventId();
        }
        if (params != null) merged.putAll(params);
        // Listeners get the id from generateEventId in the timestamp argument, so two events in
        // clock millisecond 1000 arrive as 1000 and 1001 and the value can run ahead of the clock;
        // the SDK passes the event's time.
        for (OnEventListener l : listeners) l.onEvent(origin, name, merged, id);
    }

    /** A unique, rising id for the next event (based on the clock, as the SDK's is). */
    public synchronized long generateEventId() {
        long now = System.currentTimeMillis();
        lastEventId = Math.max(now, lastEventId + 1);
        return lastEventId;
    }

    public String getAppIdOrigin() { return origin; }

    public String getAppInstanceId() { return appInstanceId; }

    public String getGmpAppId() { return gmpAppId; }

    public String getAppIdentifier() { return context.getPackageName(); }

    public synchronized String getCurrentScreenName() { return screenName; }

    public synchronized String getCurrentScreenClass() { return screenClass; }

    public synchronized void setCurrentScreen(Activity activity, String name, String classOverride) {
        screenName = name;
        screenClass = classOverride != null ? classOverride : activity == null ? null : activity.getClass().getCanonicalName();
    }

    public int getMaxUserProperties(String origin) { return MAX_USER_PROPERTIES; }

    /**
     * The origin and includeInternal arguments are ignored, and only properties set through
     * setUserProperty come back; with includeInternal true the SDK also returns its own internal
     * properties.
     */
    public synchronized Map<String, Object> getUserProperties(String origin, String propertyNamePrefix, boolean includeInternal) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : userProperties.entrySet()) {
            if (propertyNamePrefix == null || e.getKey().startsWith(propertyNamePrefix)) out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    public synchronized void setUserProperty(String origin, String name, Object value) {
        if (value == null) userProperties.remove(name);
        else if (userProperties.containsKey(name) || userProperties.size() < MAX_USER_PROPERTIES) userProperties.put(name, value);
    }

    public synchronized List<Bundle> getConditionalUserProperties(String origin, String propertyNamePrefix) {
        List<Bundle> out = new ArrayList<>();
        for (Map.Entry<String, Bundle> e : conditionalProperties.entrySet()) {
            if (propertyNamePrefix == null || e.getKey().startsWith(propertyNamePrefix)) out.add(new Bundle(e.getValue()));
        }
        return out;
    }

    public synchronized void setConditionalUserProperty(Bundle property) {
        String name = property == null ? null : property.getString("name");
        if (name != null) conditionalProperties.put(name, new Bundle(property));
    }

    public synchronized void clearConditionalUserProperty(String name, String expiredEventName, Bundle expiredEventParams) {
        conditionalProperties.remove(name);
    }

    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters.clear();
        if (parameters != null) defaultEventParameters.putAll(parameters);
    }

    /** Consent is not read back by the app: dropped. */
    public void setConsent(Bundle consentSettings) {}

    public synchronized void setMeasurementEnabled(boolean enabled) { dataCollectionEnabled = enabled; }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterOnMeasurementEventListener(OnEventListener listener) { listeners.remove(listener); }

    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestampInMillis);
    }
}
