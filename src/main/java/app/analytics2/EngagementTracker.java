/*
 * Builds the common parameters attached to every analytics event and wires up the tracking
 * pipeline around them. `init` installs a Tracker config whose default params come from
 * `CommonParamsProvider`. It then registers lifecycle callbacks that send a one-time activate
 * event and number each foreground session, and builds a remote `MxTracker` handler and a
 * `FirebaseEventTracker` handler. The static engagement fields are shared by the callbacks,
 * `sendEngagementTimeEvent` and the provider. `sharedParams` caches values the provider looks up
 * once, and the three `EventHub` filters decide which handlers receive an event.
 */
package app.analytics2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import device.DeviceInfoProvider;
import events.Event;
import dispatch.EventHub;
import tracking.Tracker;
import tracking.ParamProvider;
import tracking.ParamTransformer;
import tracking.ValueFormatter;
import tracking2.EventListener;
import tracking2.MxTracker;
import app.analytics.CrashlyticsLogger;
import app.analytics.FirebaseEventTracker;
import util.crypto.NetworkUtil;
import logging.Logger;

public class EngagementTracker {

    /**
     * Passes the event to `FirebaseEventTracker` and `MxTracker` handlers unconditionally, and to
     * any other handler only if it implements `Enablable` and reports itself enabled; all other
     * handlers are skipped.
     */
    public static final EventHub primaryEventFilter = new EventHub() {
        @Override
        public void onEvent(Event event, EventListener handler) {
            if (handler instanceof FirebaseEventTracker || handler instanceof MxTracker
                    || (handler instanceof Enablable && ((Enablable) handler).isEnabled())) {
                handler.onEvent(event);
            }
        }
    };

    /**
     * Passes events only to the remote tracker.
     **/
    public static final EventHub secondaryEventFilter = new EventHub() {
        @Override
        public void onEvent(Event event, EventListener handler) {
            if (handler instanceof MxTracker) {
                handler.onEvent(event);
            }
        }
    };

    /**
     * Admits the remote and Firebase handlers and nothing else, so unlike the primary filter an
     * enabled `Enablable` handler still gets no events.
     */
    public static final EventHub tertiaryEventFilter = new EventHub() {
        @Override
        public void onEvent(Event event, EventListener handler) {
            if (handler instanceof MxTracker || handler instanceof FirebaseEventTracker) {
                handler.onEvent(event);
            }
        }
    };

    /**
     * Holds values `CommonParamsProvider` had to look up (advertising id, version info, uuid, mcc,
     * mnc, android id) so later events copy them instead of querying again. Single puts go through
     * the synchronized wrapper; the bulk copy in `provide` locks explicitly because `putAll`
     * iterates this map.
     */
    private static final Map<String, Object> sharedParams =
            Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * -1 means no session has started yet, and `provide` leaves out the engagement keys while it
     * holds. Otherwise it is the current session number, persisted under `trackLastEngagementId`.
     */
    private static long engagementId = -1;
    /**
     * Wall-clock milliseconds when the current session began; `sendEngagementTimeEvent` subtracts
     * it from the current time.
     */
    private static long engagementTimestamp = -1;
    /**
     * True at process start and again after the app leaves the foreground, so the next resume
     * takes a new engagement id.
     */
    private static boolean isFirstResume = true;

    /**
     * When set, via `createUserInfo`, `provide` copies its user fields into every event.
     */
    public static CommonTrackingEvents userInfo = null;

    public static EventHub getSecondaryEventFilter() {
        return secondaryEventFilter;
    }

    public static EventHub getTertiaryEventFilter() {
        return tertiaryEventFilter;
    }

    /**
     * The brand check wins first: a brand matching the Oneplus label, ignoring case, returns that
     * label whatever the version name. Otherwise the version-name letters are tested in the order
     * written, and the first one found picks the label, with the default label when none match.
     * For example "2.1CA" gives the C label because C is checked before A. `contains` is
     * case-sensitive, so lowercase letters never match. A failed package lookup throws, and
     * `provide` then omits `installMarket`.
     */
    public static String getInstallMarket(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        String versionName = pInfo.versionName;
        String manufacturer = Build.BRAND;
        String appStore = "";
        if (!"Oneplus".equalsIgnoreCase(manufacturer)) {
            appStore = "Google";
            if (versionName.contains("X")) {
                appStore = "XiaoMi";
            } else if (versionName.contains("C")) {
                appStore = "CVTE";
            } else if (versionName.contains("A")) {
                appStore = "Amazon";
            } else if (versionName.contains("W")) {
                appStore = "CloudWalker";
            } else if (versionName.contains("T")) {
                appStore = "TCL";
            } else if (versionName.contains("J")) {
                appStore = "Jio";
            }
        } else {
            appStore = "Oneplus";
        }

        return appStore;
    }

    /**
     * Falls back to the string "unknown" both when the package manager reports no installer (null)
     * and when it reports an empty name.
     */
    public static String getInstallerPackage(Context context) {
        String packageName = context.getPackageName();
        String installPackage = context.getPackageManager().getInstallerPackageName(packageName);
        if (installPackage == null || installPackage.equals("")) {
            installPackage = "unknown";
        }
        return installPackage;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Every preference key this class uses (`activate_done`, `trackLastEngagementId`,
     * `isFirstLaunch`) lives in the app's default preferences, so any context of the app reaches
     * the same values.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getUuid(Context context) {
        return DeviceInfoProvider.getUuid(context);
    }

    /**
     * Mutates the event's own params map and returns the same event, so the call can be nested
     * inside a `trackEvent` call.
     */
    public static Event addImmediateFlag(Event event) {
        event.getParams().put("immediate__-", "true");
        return event;
    }

    /**
     * Sets up the Tracker config and lifecycle callbacks, then the handlers; `build` runs only
     * after both handler builders have been added.
     */
    public static void init(Application application, boolean isDebug, String host, String signKey) {
        CommonParamsProvider paramProvider = new CommonParamsProvider(application);
        Tracker.Config analyticsConfig = new Tracker.Config();

        analyticsConfig.setApplication(application)
                .setDefaultParams(paramProvider)
                .setDebug(isDebug)
                .setSendEnabled(false)
                .install();

        // Sends the activate event on the first resume and starts a new engagement id for each session.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Keeps track of how many activities are in "started" state
            private int startedCount;
            // Per-callback flag, so the activate attempt happens only on the first resume after
            // `init`; the persisted `activate_done` flag stops repeats in later processes.
            private boolean resumed;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                boolean needCommit = false;
                if (!resumed) {
                    resumed = true;
                    sendActivateEvent(activity);
                }
                SharedPreferences prefs = EngagementTracker.getPrefs(activity);
                SharedPreferences.Editor editor = prefs.edit();
                // Starts a new session on the first resume after start or after backgrounding. For
                // example, a stored id of 4 becomes 5 and is written back, while no stored id
                // gives 1. The session timestamp is reset to now either way.
                if (isFirstResume) {
                    isFirstResume = false;
                    engagementId = prefs.getLong("trackLastEngagementId", -1);
                    if (engagementId == -1) {
                        engagementId = 1;
                    } else {
                        engagementId++;
                    }
                    engagementTimestamp = System.currentTimeMillis();
                    needCommit = true;
                    editor.putLong("trackLastEngagementId", engagementId);
                    Logger.log("engagementId %d", engagementId);
                }
                // Preferences are written only when a session started, so ordinary resumes within
                // a session cost nothing.
                if (needCommit) {
                    editor.apply();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // When value equals 0 then no more activities are active (app is running in the background)
                if (!NetworkUtil.isAppInForeground(activity.getApplicationContext())) {
                    isFirstResume = true;
                    if (startedCount == 0) {
                        sendEngagementTimeEvent();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        Tracker.Builder analyticsBuilder = new Tracker.Builder();

        MxTracker.Builder remoteTrackerBuilder = new MxTracker.Builder();
        // Remote handler: 4 s timeout, at most 100 events, 10 KB and 50 KB as the minimum and
        // maximum byte sizes, gzip on, retries on HTTP 400, and `signKey` as the fixed signing
        // key.
        remoteTrackerBuilder.setApplication(application)
                .setTimeout(4 * 1000)
                .setServerUrl(host)
                .setMaxCount(100)
                .setMinSize(10 * 1024)
                .setMaxBytes(50 * 1024)
                .setGzipEnabled(true)
                .setRetryOn400(true)
                .setFixedSign(signKey)
                .setLegacyReport(true)
                .setSigner(new ValueFormatter() {
                    // Delegates unchanged to the default formatter.
                    @Override
                    public String format(String value) {
                        return ValueFormatter.DEFAULT.format(value);
                    }
                });

        analyticsBuilder.addHandler(remoteTrackerBuilder);

        analyticsBuilder.setErrorHandler(new CrashlyticsLogger());

        FirebaseEventTracker.Builder firebaseTrackerBuilder = new FirebaseEventTracker.Builder();

        firebaseTrackerBuilder.setContext(application)
                .setEventFilter(new ParamTransformer() {
                    @Override
                    public Map<String, Object> transform(Event event, Map<String, Object> params) {
                        // Removes the advertising id that `CommonParamsProvider` adds, so it
                        // reaches the remote handler but not the Firebase one.
                        params.remove("advertiseId");
                        return params;
                    }
                });

        // In debug builds the Firebase handler is put in local-only mode.
        firebaseTrackerBuilder.setLocalOnly(isDebug);
        analyticsBuilder.addHandler(firebaseTrackerBuilder);

        analyticsBuilder.build();
    }

    public static void createUserInfo() {
        userInfo = new CommonTrackingEvents();
    }

    /**
     * True only when the year and the day-of-year of both instants match in the default time zone
     * and locale calendar. A stored value of 0 maps to 1970 and so gives false, and any exception
     * also yields false.
     */
    public static boolean isSameDay(long lastReadTimer){
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            Calendar calendarLastTimer = Calendar.getInstance();
            calendarLastTimer.setTime(new Date(lastReadTimer));
            return calendarLastTimer.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendarLastTimer.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 0;

        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Measured on the elapsed-realtime clock, so wall-clock changes don't affect launch time; it
     * stays 0 until `markAppStartTime` runs.
     */
    private static long appStartElapsedTime;

    public static void markAppStartTime() {
        appStartElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sends the activate event at most once per install, guarded by `activate_done`. Each group of
     * extra params sits in its own try, so a failure drops only that group, never the event.
     */
    public static void sendActivateEvent(final Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getBoolean("activate_done", false)) {
            return;
        }
        final Map<String, Object> extraParams = new HashMap<>();
        try {
            extraParams.put("model", Build.MODEL);
            extraParams.put("manufacturer", Build.MANUFACTURER);
            extraParams.put("androidVersion", Build.VERSION.SDK_INT + "");
            extraParams.put("osVersion", Build.VERSION.RELEASE);
        } catch (Exception ignored) {
        }
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            extraParams.put("screenWidth", displaymetrics.widthPixels + "");
            extraParams.put("screenHeight", displaymetrics.heightPixels + "");
            extraParams.put("screenDpi", displaymetrics.densityDpi + "");
        } catch (Exception ignored) {
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            // Install freshness is taken from the gap between last update and first install,
            // against a 100,000 ms (100 s) threshold. A never-updated install has a gap of 0, so
            // `isNew` is "true"; an update a day later gives 86,400,000, so "false".
            long running = info.lastUpdateTime - info.firstInstallTime;
            if (running > 100000) {
                extraParams.put("isNew", "false");
            } else {
                extraParams.put("isNew", "true");
            }
            extraParams.put("installer", getInstallerPackage(context));
        } catch (Exception ignored) {
        }

        Event event = AnalyticsEvents.createActivate();
        event.getParams().putAll(extraParams);
        Tracker.trackEvent(event);

        // The flag is written only after `trackEvent` returns, so an exception there leaves the
        // event eligible on a later process's first resume.
        prefs.edit().putBoolean("activate_done", true).apply();
    }
    public static void sendLaunchTimeEvent() {
        Event event = AnalyticsEvents.createAppEntered();
        // Milliseconds since `markAppStartTime`; if it never ran, this is the whole elapsed
        // realtime since boot.
        long elapsedTime = SystemClock.elapsedRealtime() - appStartElapsedTime;
        event.getParams().put("launchTime", elapsedTime);
        Tracker.trackEvent(event);
    }

    public static void sendEngagementTimeEvent() {
        Event event = AnalyticsEvents.createAppExited();
        // Wall-clock length of the session in milliseconds, measured from the timestamp set on
        // that session's first resume.
        long engagementTime = System.currentTimeMillis() - engagementTimestamp;
        event.getParams().put("mxEngagementTime", engagementTime);
        Tracker.trackEvent(event);
    }

    public static void sendAppOpenEvent(Context context) {
        Event event = AnalyticsEvents.createAppOpened();
        Map<String, Object> params = event.getParams();

        params.put("eventCategory", "appOpen");
        params.put("eventAction", "appOpened");
        SharedPreferences prefs = getPrefs(context);
        // The `isFirstLaunch` key stores a timestamp, not a flag. The first open on a new calendar
        // day reports "true" and stores now, and later opens that day report "false". A missing
        // key reads as 0, which never counts as today.
        long lastReadTimer = prefs.getLong("isFirstLaunch", 0);
        if (isSameDay(lastReadTimer)) {
            params.put("isFirstLaunch", "false");
        } else {
            params.put("isFirstLaunch", "true");
            prefs.edit().putLong("isFirstLaunch", System.currentTimeMillis()).apply();
        }
        Tracker.trackEvent(event);
    }

    public static void sendPendingEvents() {
        // Only creates and tracks the app-resumed event; no params are added here.
        Event event = AnalyticsEvents.createAppResumed();
        Tracker.trackEvent(event);
    }

    /**
     * Builds a fresh map per event: first the cached `sharedParams`, then fixed device fields, the
     * engagement keys, and lookups that are cached on first success. A failed lookup only omits
     * its key, so the event is still produced.
     */
    public static class CommonParamsProvider implements ParamProvider {
        private final Context appContext;

        public CommonParamsProvider(Context context) {
            appContext = context;
        }

        @Override
        public Map<String, Object> provide(Event event) {
            Map<String, Object> params = new HashMap<>();
            synchronized (sharedParams) {
                // Iterating a synchronized map needs the map's own lock; without it a concurrent
                // put from another `provide` call could break the copy.
                params.putAll(sharedParams);
            }
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("osName", "Android");
            params.put("platform", "tv");

            params.put("model", Build.MODEL);
            params.put("manufacturer", Build.MANUFACTURER);

            if (engagementId > -1) {
                params.put("mxEngagementId", engagementId);
                params.put("mxEngagementTimestamp", engagementTimestamp);
            } else {
                Logger.warn("engagementId isn't set yet.");
            }

            try {
                // Looked up only until cached. Any exception, or an empty id, leaves the key out
                // and retries on the next event; `getAdvertisingIdInfo` blocks and throws if
                // called on the main thread.
                if (params.get("advertiseId") == null) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    String advertiseId = adInfo.getId();
                    if (!TextUtils.isEmpty(advertiseId)) {
                        params.put("advertiseId", advertiseId);
                        sharedParams.put("advertiseId", advertiseId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Recomputed on every event rather than cached in `sharedParams`.
                params.put("installMarket", getInstallMarket(appContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network, `getActiveNetworkInfo` returns null and the chained call
                // throws; the catch then leaves out both network keys.
                String typeName = connectivityManager.getActiveNetworkInfo().getTypeName();
                if (!TextUtils.isEmpty(typeName)) {
                    params.put("networkType", typeName);
                }
                String subTypeName = connectivityManager.getActiveNetworkInfo().getSubtypeName();
                if (!TextUtils.isEmpty(subTypeName)) {
                    params.put("networkSubType", subTypeName);
                }
            } catch (Exception ignored) {
            }

            try {
                Locale locale = Locale.getDefault();
                // Joins language and country with a dash, for example "en-US".
                String localeString = locale.getLanguage() + "-" + locale.getCountry();
                if (!TextUtils.isEmpty(localeString)) {
                    params.put("locale", localeString);
                }
            } catch (Exception ignored) {
            }

            String packageName = appContext.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                params.put("packageName", packageName);
            }

            try {
                // The four version fields are fetched and cached together, keyed on `versionCode`
                // alone. If the lookup fails, none are cached and the next event tries again.
                if (params.get("versionCode") == null) {
                    PackageManager manager = appContext.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
                    params.put("versionCode", String.valueOf(info.versionCode));
                    sharedParams.put("versionCode", String.valueOf(info.versionCode));
                    params.put("versionName", info.versionName);
                    sharedParams.put("versionName", info.versionName);
                    params.put("lastUpdateTime", String.valueOf(info.lastUpdateTime));
                    sharedParams.put("lastUpdateTime", String.valueOf(info.lastUpdateTime));
                    params.put("firstInstallTime", String.valueOf(info.firstInstallTime));
                    sharedParams.put("firstInstallTime", String.valueOf(info.firstInstallTime));
                }

            } catch (Exception ignored) {
            }

            // A null uuid is stored but still reads as missing, so the lookup repeats on each
            // event until a value comes back.
            if (params.get("uuid") == null) {
                try {
                    String uuid = getUuid(appContext);
                    params.put("uuid", uuid);
                    sharedParams.put("uuid", uuid);
                } catch (Exception ignored) {
                }
            }

            if (params.get("mcc") == null) {
                try {
                    // The configuration reports 0 when the country code is undefined, and that "0"
                    // is cached like any other value.
                    String mcc = String.valueOf(appContext.getResources().getConfiguration().mcc);
                    params.put("mcc", mcc);
                    sharedParams.put("mcc", mcc);
                } catch (Exception ignored) {
                }
            }

            if (params.get("mnc") == null) {
                try {
                    String mnc = String.valueOf(appContext.getResources().getConfiguration().mnc);
                    params.put("mnc", mnc);
                    sharedParams.put("mnc", mnc);
                } catch (Exception ignored) {
                }
            }

            try {
                // Cached only when non-empty, so an empty or null id is queried again on each
                // event.
                if (params.get("androidId") == null) {
                    String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (!TextUtils.isEmpty(androidId)) {
                        params.put("androidId", androidId);
                        sharedParams.put("androidId", androidId);
                    }
                }
            } catch (Exception ignored) {
            }

            // String user fields are added only when non-empty, while the three boolean fields are
            // always added as "true" or "false" once `userInfo` exists.
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.getDeviceType())) {
                    params.put("deviceType", userInfo.getDeviceType());
                }
                if (!TextUtils.isEmpty(userInfo.getTpSource())) {
                    params.put("tpSource", userInfo.getTpSource());
                }
                if (!TextUtils.isEmpty(userInfo.getDsn())) {
                    params.put("dsn", userInfo.getDsn());
                }
                if (!TextUtils.isEmpty(userInfo.getUserId())) {
                    params.put("userId", userInfo.getUserId());
                }
                if (!TextUtils.isEmpty(userInfo.getMembership())) {
                    params.put("membership", userInfo.getMembership());
                }
                params.put("isLoggedIn", String.valueOf(userInfo.isLoggedIn()));
                params.put("isTpSubscriber", String.valueOf(userInfo.isTpSubscriber()));
                params.put("isSVOD", String.valueOf(userInfo.isSvod()));
            }
            return params;
        }
    }

}
