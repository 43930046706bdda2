/*
 * Sets up process-wide services when the app starts and tracks activity state for the rest of the
 * app. onCreate first publishes the instance, context and preferences to static fields. It then
 * initializes ads (only when enabled), crash reporting, analytics, the player, Glide, a default
 * EventBus and, on TV devices, a periodic channel job. A lifecycle callback counts created and
 * started activities to detect moves between foreground and background. A separate static list,
 * fed by addActivity and removeActivity, lets finishAllActivities and exitApp close every screen,
 * and static helpers that read instance need onCreate to have run first.
 */
package com.torvonex.videoplayer.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import app.subscription.refresh.SubscriptionStatusRefresher;

import app.ads.AdManager;
import app.ads.AdRequestBundleProvider;
import app.ads.PreferenceObserver;
import app.ads.RemoteConfig;
import app.ads.ThreadPools;

import com.bumptech.glide.Glide;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import app.analytics2.EngagementTracker;

import app.model.AnalyticsInit;
import app.model.PlayerManager;

import app.playback.ConsumedDataTracker;

import errors.ErrorHandlers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.EventBusException;

import app.resource2.MessageEvent;

import app.lifecycle.StatusCodeHandler;

import logging.Logger;

import app.media.info.AnalyticsPusher;
import app.media.info.AppContextHolder;

import memory.MemoryCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.glide.ScreenScaler;

import app.subscription.groups.SvodSubscriptionSource;

import tasks.TaskScheduler;

import privevo.TpManager;

import tracking.Tracker;

import app.util3.AppInfo;
import app.util3.DeviceUtils;
import app.util3.FileUtils;

public class TVApp extends Application {

    /**
     * Null until onCreate assigns it, which is what ensureInitialized checks.
     */
    public static com.torvonex.videoplayer.tv.TVApp instance;


    /**
     * Created in onCreate only if still null, so a value assigned earlier is kept.
     */
    public static PreferenceObserver prefs;

    private static StatusCodeHandler eventHub;
    /**
     * Holds activities in the order addActivity received them, and isRepeatHomeActivityOnTop
     * treats the last entry as the top screen. Entries stay until removeActivity or
     * finishAllActivities drops them.
     */
    private static List<Activity> activities = new ArrayList<>();

    /**
     * Weak so the activity can still be collected; getCurrentContext falls back to the Application
     * when this is unset or cleared.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Adding the same activity twice leaves two entries, and removeActivity drops only the first.
     */
    public static void addActivity(Activity activity) {
        TVApp.activities.add(activity);

    }

    public static Application getApp() {
        return instance;
    }

    /** The application context, set first thing in onCreate. */
    public static Context appContext;

    /** The default shared preferences, set in onCreate. */
    public static SharedPreferences preferences;

    /** Whether the search screen keeps its focus to restore it when the user comes back. */
    public static boolean restoreSearchFocus = true;

    public static Context getAppContext() {
        return appContext;
    }

    /** Code that needs the application (the ad SDK) may only run once it has been created. */
    public static void ensureInitialized() {
        if (instance == null) {
            throw new IllegalStateException("TVApp has not been created yet");
        }
    }

    /** Closes every activity and ends the process. */
    public static void exitApp() {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Ends the app two seconds from now, letting the current screen finish first. */
    public static void killAppDelayed() {
        // Posted to the main looper, so exitApp finishes activities on the UI thread whatever
        // thread calls this; the delay is 2000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(com.torvonex.videoplayer.tv.TVApp::exitApp, 2000);
    }

    public static void finishAllActivities() {
        for (Activity a : activities) {
            // Activities already finishing are skipped so finish is not called on them again.
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        // The list is emptied afterwards because entries otherwise leave it only through
        // removeActivity.
        activities.clear();
    }

    private static int getWindowAlpha(Configuration config) {
        // The result depends only on the SDK level: 0x00 on API 14 and below, 0xff above.
        boolean shouldDecorateAd = Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        return shouldDecorateAd ? 0x00 : 0xff;
    }

    public static boolean isRepeatHomeActivityOnTop() {
        // Needs at least two entries, so a lone home screen is never reported. Returns true only
        // when the most recently added activity is a HomeActivity that is not finishing.
        if (activities.size()>1) {
            Activity topActivity = activities.get(activities.size() - 1);
            if (topActivity instanceof HomeActivity && !topActivity.isFinishing()) {
                Log.e("MediaHubApp", "finishRepeatHomeActivity");
                return true;
            }
        }
        return false;
    }

    public static void initCore() {
        // Reads the static instance, so it must run after onCreate has set it; onCreate calls it
        // only when DeviceUtils reports ads enabled.
        Application context = com.torvonex.videoplayer.tv.TVApp.instance;
        Resources r = context.getResources();
        Configuration config = r.getConfiguration();
        AdManager.init(
                context,
                com.torvonex.videoplayer.tv.TVApp.getWindowAlpha(config),
                new AdRequestBundleProvider(),
                SvodSubscriptionSource.create()
        );
    }

    private void initPlayerCore() {
        RemoteConfig config = RemoteConfig.INSTANCE;
        config.init();
    }



    private void initEventBus() {
        EventBusBuilder builder = EventBus.builder();
        // Core and maximum size are both 2 with an unbounded queue, so extra events wait in the
        // queue instead of getting new threads. Because core threads may time out, idle threads
        // end after one second.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), com.torvonex.videoplayer.tv.TVApp::newEventBusThread);
        executor.allowCoreThreadTimeOut(true);
        builder.executorService(executor);
        // EventBus throws here when a default instance already exists; the exception is ignored
        // and that existing default stays in use.
        try {
            builder.installDefaultEventBus();
        } catch (EventBusException ignore) {
        }
        eventHub = new StatusCodeHandler(this);
    }



    private void initCrashHandler() {
        ErrorHandlers.setErrorHandler(Tracker::reportException);
    }



    private static Thread newEventBusThread(Runnable r) {
        Thread t = new Thread(r);
        // Names each thread "eventBus:" plus its hash code so it can be picked out in thread
        // dumps.
        t.setName("eventBus:" + t.hashCode());
        return t;
    }

    private void initGlide() {
        // Glide.get builds the Glide singleton on first use; this warms it up before any image
        // load needs it.
        Glide.get(getApplicationContext());
    }

    // Clears the cache directories only once
    private static void clearCacheDirs() {
        // The flag is set only after both directories are deleted, so an interrupted run is
        // retried on the next launch.
        if (!AppInfo.isCacheCleared()) {
            FileUtils.deleteRecursively(instance.getCacheDir());
            FileUtils.deleteRecursively(instance.getExternalCacheDir());
            AppInfo.setCacheCleared(true);
        }
    }

    public static Context getCurrentContext() {
        // Returns the Application when no activity has been tracked yet or the tracked one has
        // been collected.
        if (instance.currentActivity == null) {
            return instance;
        }
        Context currentContext = instance.currentActivity.get();
        if (currentContext == null) {
            return instance;
        }
        return currentContext;
    }

    public static void removeActivity(Activity act) {
        TVApp.activities.remove(act);
    }



    private void clearCacheAsync() {
        // I/O bound async task
        ThreadPools.getIoExecutor().execute(com.torvonex.videoplayer.tv.TVApp::clearCacheDirs);
    }

    /**
     * Changed only in the lifecycle callbacks; startedActivityCount falling to 0 marks the app as
     * backgrounded.
     */
    private int startedActivityCount;
    private int createdActivityCount;

    /**
     * Set back to true, along with isLaunching = false, when the last started activity stops.
     */
    public static boolean isIdle = true;

    public static boolean isLaunching = false;


    public static boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because getApp, getAppContext and the static helpers
        // called below read these fields.
        instance = this;
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // engagement tracker
        EngagementTracker.init(this, false, "https://evt.example/v1/client/bigtv/records",
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1zyCkqauC/gejXYRfSuRhZv4ok9g7AP3hrBvPvEEc4mtAfv+GVSpMHthgxmWk025bT9KEM4LMoFkOJ2Ll+eYMxBvDTIqz05WIVotiReD2bETwc5OCHlD8VVlCHl3Oyfb9F6Ds6gagOKvm7av2acEVN6WnFgYHWSj/wd5ZCAmV/0AQn6HYyTFL2veFWNg/D9ily1ymrqHghRuzrPqJ8g+zvEUt/FNd2jtCvSHsx9zGNbvaLXuYqHBkz4QaTq64pmmFF24R01rvmMjiSv3arH1wI7twlR1b4acb2kRAA2HzDnLyCBZm/KsL+HlRBu3EmPNmV8n/vVrgujM60PuVfcIvwIDAQAB");

        // When ads are disabled, AdManager is never initialized.
        if (DeviceUtils.isAdsEnabled(instance)) {
            initCore();
        }
        initCrashHandler();
        AnalyticsInit.init(this);

        // Called for its side effect of creating the player singleton at startup.
        PlayerManager.getInstance();

        ScreenScaler.init(this);

        AppContextHolder.setAppContext(this);

        // Glide warm-up is handed to TaskScheduler rather than run inline here.
        TaskScheduler.schedule(this::initGlide);

        // A call to EventBus.getDefault() before this line would create a default bus, and the
        // install inside would then fail.
        initEventBus();

        if (prefs == null) {
            prefs = new PreferenceObserver(PreferenceManager.getDefaultSharedPreferences(this));
        }
        ConsumedDataTracker.init(this, false);
        // Keeps the home-screen channels filled: the system runs UpdateChannelJobService (TV only).
        if (DeviceUtils.isTvDevice(this)) {
            ((android.app.job.JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(
                    new android.app.job.JobInfo.Builder(1, new android.content.ComponentName(this,
                            com.torvonex.videoplayer.tv.channel.UpdateChannelJobService.class))
                            .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY)
                            .setPeriodic(java.util.concurrent.TimeUnit.HOURS.toMillis(6)).build());
        }


        // The started count drives foreground and background changes, and the created count tells
        // when the whole activity stack is gone.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            // True once the app has reached the foreground while any activity exists; it is reset
            // when the last activity is destroyed.
            private boolean wasStarted;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // increment for every actual creation
                createdActivityCount++;
                // Only fills the slot when nothing is tracked or the old activity was collected;
                // onActivityResumed replaces it later anyway.
                if (currentActivity == null  || currentActivity.get() == null) {
                    com.torvonex.videoplayer.tv.TVApp.this.currentActivity = new WeakReference<>(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // Only the change from 0 to 1 counts as coming to the foreground. Example: a user
                // returns from another app, the count goes 0 to 1, and with wasStarted true the
                // subscription is refreshed and pending events are sent instead of an app-open
                // event.
                if (startedActivityCount == 1) {
                    FileUtils.clearWebViewCacheAsync();
                    if (wasStarted) {
                        new SubscriptionStatusRefresher().refresh();
                        EngagementTracker.sendPendingEvents();
                    } else {
                        EngagementTracker.sendAppOpenEvent(instance);
                        EngagementTracker.markAppStartTime();
                    }
                    wasStarted = true;
                    com.torvonex.videoplayer.tv.TVApp.inBackground = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resumed activity becomes the one getCurrentContext returns.
                com.torvonex.videoplayer.tv.TVApp.this.currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // The change from 1 to 0 means no activity is visible: it posts MessageEvent(10)
                // on the default bus and marks the app as backgrounded.
                if (startedActivityCount == 0){
                    EventBus.getDefault().post(new MessageEvent(10));
                    isIdle = true;
                    isLaunching = false;
                    com.torvonex.videoplayer.tv.TVApp.inBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // decrement on actual destruction
                createdActivityCount--;
                // Resetting wasStarted makes the next start send a fresh app-open event. Example:
                // the user backs out of the last activity and relaunches while the process lives,
                // and that counts as a new open.
                if (createdActivityCount == 0){
                    wasStarted = false;
                }
            }
        });

        // The deletion itself happens only once, guarded by the AppInfo flag in clearCacheDirs.
        clearCacheAsync();

        initPlayerCore();
        TpManager.INSTANCE.updateStatus();
        AnalyticsPusher.INSTANCE.resetAndPushAll();
    }

    @Override
    public void onLowMemory() {
        // Failures are ignored so super.onLowMemory is still reached.
        try {
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            // do nothing
        }
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            Logger.e("MediaHubApp", "onTrimMemory()" + level);

            // Only TRIM_MEMORY_BACKGROUND and higher levels release the Glide, SQLite and
            // MemoryCache memory. Lower levels, such as UI hidden or running low while visible,
            // are only logged.
            if (level >= TRIM_MEMORY_BACKGROUND) {
                Glide.get(this).trimMemory(level);
                SQLiteDatabase.releaseMemory();
                MemoryCache.getInstance().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try so it runs even if trimming throws.
        super.onTrimMemory(level);
    }

}
