/*
 * Sets up the ad system once per process and feeds entitlement state into it. init builds an
 * AdContext and wires a shared component provider, settings object and AdSourceAggregator into a
 * session stored in AdSessionHolder, then clears the controller filter. sendEvent, sendNativeEvent
 * and loadAppStartAd read that holder and do nothing while it holds no session. Each JSON object
 * the builder's tracker hook receives gets the entitlement filter added. Once the controller
 * reports focus, the app-start interstitial is loaded and shown over the current Activity. The
 * analytics session comes from getAdSdk, which builds it lazily on the shared network pool.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;

import java.util.HashMap;
import java.util.concurrent.Executors;

import app.billing.BillingPeriod;
import app.config.ConfigValues;
import device.DeviceInfoProvider;
import logging.Logger;
import app.playback.api.ClientSession;
import app.playback.api.RequestState;
import app.playback.api.RunnerConfig;
import app.playback.api.SessionFactory;
import app.playback.api.SessionHandle;
import app.remoteconfig.RemoteConfigSource;
import app.subscription.groups.Entitlement;

import ads.RequestParams;
import ads.core2.AdComponentProvider;
import ads.core2.AdConfigBuilder;
import ads.core2.AdContext;
import ads.core2.AdSessionBuilder;
import ads.core2.AdSessionHolder;
import ads.core2.AppComponents;
import ads.core2.AdSettings2;
import ads.core2.SettingsStore;
import ads.nativead.ConfigResolver;
import ads.nativead.NativeAd;
import ads.sdk.AdController;
import ads.sdk.AdEventListener;
import provider.BundleProvider;
import ads.BannerFocusListener;
import ads.extras.ExtendedAd;
import ads.interstitial.AppStartInterstitial;

import com.torvitec.monetize.v2.nativead.internal.AdType;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Tracker;

public class AdManager {
    /**
     * Analytics session created on the first getAdSdk call and reused by every call after that.
     */
    private static ClientSession adSdk;
    /**
     * Set on the first init call, so any later call returns false without touching the ad setup.
     */
    private static boolean initialized;

    /**
     * On first use, builds the session from an empty-map request state and a runner on the shared
     * network executor; that runner's session factory wraps each ConfigValues in a
     * WildcardConfigSource. Later calls return the cached instance.
     */
    private static ClientSession getAdSdk() {
        // Called before the cache check, so it runs on every call and not only the first.
        TVApp.ensureInitialized();
        if (adSdk != null) {
            return adSdk;
        }
        RequestState requestState = RemoteConfigSource.DEFAULT.create(new HashMap<>());
        RunnerConfig runnerConfig = RunnerConfig.FACTORY.create(ThreadPools.getNetworkExecutor(), requestState, new SessionFactory() {
            @Override
            public SessionHandle create(ConfigValues configValues) {
                return new WildcardConfigSource(configValues);
            }
        });
        adSdk = ClientSession.FACTORY2.create(runnerConfig);
        return adSdk;
    }

    /**
     * Pushes the entitlement's product id into the current ad session. A null entitlement, or no
     * session, makes this a no-op.
     */
    public static void sendEvent(Entitlement group) {
        if (group != null) {
            if (AdSessionHolder.getSession() != null) {
                AdSessionHolder.getSession().updateProductId(group.getProductId());
            }
        }
    }

    /**
     * Returns the same object it was given, with the filter added in place. Null comes back as
     * null, and any exception from the update is printed rather than thrown.
     */
    private static JSONObject applyFilter(JSONObject data, Entitlement group) {
        if (data == null) {
            return data;
        }
        try {
            addFilterParams(data, group);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Only a recurring, auto-renewing entitlement adds anything. Its JSON goes under its product
     * id inside a "filter" object, which is created if absent, so {"x":1} with product p becomes
     * {"x":1,"filter":{"p":<entitlement json>}}. Entries for other products already present are
     * kept.
     */
    private static void addFilterParams(JSONObject data, Entitlement group) {
        try {
            if (group != null) {
                if (group.isRecurring()) {
                    if (group.isAutoRenew()) {
                        if (data.optJSONObject("filter") == null) {
                            data.putOpt("filter", new JSONObject());
                        }
                        // Reads the filter again so that the object just created, or the one
                        // already present, receives the entry.
                        if (data.optJSONObject("filter") != null) {
                            (data.optJSONObject("filter")).putOpt(group.getProductId(), group.toJson());
                        }
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            // JSON or null-pointer failures are logged and leave data without the entry.
            Logger.error(e, "error");
        }
    }

    /**
     * Takes its arguments in the reverse order from applyFilter; this is the form that init's
     * tracker hook calls.
     */
    private static JSONObject applyConfig(Entitlement group,JSONObject data) {
        return applyFilter(data, group);
    }

    /**
     * Clears any filter on the controller; init calls this as its last setup step.
     */
    public static void resetFilter() {
       AdController.get().setFilter(null);
    }

    /**
     * Only auto-renewing entitlements that have a billing period reach the session. Anything else,
     * or no session, changes nothing.
     */
    public static void sendNativeEvent(Entitlement group) {
        if (group != null) {
            if (AdSessionHolder.getSession() != null && group.isAutoRenew()) {
                BillingPeriod billingPeriod = group.getBillingPeriod();
                if (billingPeriod != null) {
                    AdSessionHolder.getSession().updateBillingPeriod(billingPeriod);
                }
            }
        }
    }

    /**
     * Adds the device uuid to the request params of app install ads.
     */
    static class UuidAdHook implements ConfigResolver {
        private final Application application;

        @Override
        public RequestParams resolve(AdType type, String params) {
            // Only app install ads get the device uuid; every other type gets empty params rather
            // than null.
            if (type instanceof AdType.MxAppInstallType) {
                return RequestParams.create().put("uuid", DeviceInfoProvider.getUuid(this.application));
            } else {
                return RequestParams.create();
            }
        }

        private UuidAdHook(Application app) {
            this.application = app;
        }
    }

    /**
     * The app start's interstitial (ad config path ott/interstitialForAppStart) loads when its caps
     * allow it, and shows over the screen in front once an ad has loaded.
     */
    private static void loadAppStartAd() {
        // Nothing is loaded or shown when there is no session, or when the loader returns
        // something other than an AppStartInterstitial, null included.
        AppComponents session = AdSessionHolder.getSession();
        ExtendedAd ad = session == null ? null : session.getAdLoader().loadAd(AdUris.APP_START_URI);
        if (!(ad instanceof AppStartInterstitial)) {
            return;
        }
        AppStartInterstitial appStart = (AppStartInterstitial) ad;
        appStart.addListener(new AdListenerAdapter<AppStartInterstitial>() {
            private boolean shown;

            @Override
            public void onExpand(AppStartInterstitial placement, NativeAd loaded) {
                // One show a start, however often the chain reports a load.
                Context screen = TVApp.getCurrentContext();
                if (!shown && screen instanceof Activity) {
                    // The flag takes show's result, so a show that returns false lets a later load
                    // report try again. A front screen that is not an Activity skips the attempt
                    // entirely.
                    shown = placement.show((Activity) screen);
                }
            }
        });
        // The listener is attached before loading starts, so a load reported during this call
        // still reaches it.
        appStart.loadOnAppStart();
    }

    /**
     * Returns true only on the first call, after building the ad context and session, registering
     * the focus and lifecycle listeners and clearing the filter. The entitlement passed here is
     * the one every later tracker-hook call filters with.
     */
    public static boolean init(Application application, int i, BundleProvider adExtras,Entitlement group) {
        if (initialized) {
            return false;
        } else {
            // Set before any setup, so a call that throws part way through still makes later calls
            // return false.
            initialized = true;
            // Keep-alive is the negation of i > 0: i = 0 or any negative value enables it, and i =
            // 3 disables it. The tracker hook adds the entitlement filter to each object it is
            // given. In the network listener only onError does anything, reporting the throwable
            // to Tracker.
            AdContext ctx = AdConfigBuilder.create(application)
                    .setTestMode(Boolean.FALSE)
                    .setTracker(mgp -> applyConfig(group,mgp))
                    .setLocalConfigResId(R.raw.localadconfig)
                    .setRequestId("YOUR_AD_APP_KEY")
                    .setAdConfigUrl(application.getResources().getString(R.string.torvitec_tv_ad_server_url))
                    .setExecutor(Executors.newSingleThreadExecutor())
                    .setKeepAlive(!(i > 0))
                    .setLabel(DeviceInfoProvider.getUuid(application))
                    .setSizeSpec(new MxAdEventReporter(application))
                    .setExtras(adExtras)
                    .setNetworkConfig(new AdEventListener() {
                        @Override
                        public void onAdLoaded(NativeAd ad) {
                        }

                        @Override
                        public void onRemoteConfigResponse(JSONObject config) {
                        }

                        @Override
                        public void onRemoteConfigUpdated(JSONObject config) {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Tracker.reportException(throwable);
                        }

                        @Override
                        public void onUnexpectedAd(String message) {
                        }

                        @Override
                        public void onAdLoadAttempted(NativeAd ad) {
                        }
                    }).setDebugEnabled(true)
                    .setAnalytics(getAdSdk())
                    .build();

            // One provider serves as the session's context provider and also feeds the aggregator,
            // so both see the same components.
            AdComponentProvider componentProvider = new AdComponentProvider(ctx);
            UuidAdHook uuidResolver = new UuidAdHook(application);
            // The same settings object goes to both the aggregator and the session builder.
            AdSettings2 settings = SettingsStore.create(ctx);
            // The aggregator is registered as both request info and event sink, so request data
            // and session events meet in one object.
            AdSourceAggregator requestInfo = new AdSourceAggregator(application, componentProvider, ctx.getMediation(), new AdClientConfig(application), settings, ctx.isAutoLoad());
            // Publishing the session here is what lets sendEvent, sendNativeEvent and
            // loadAppStartAd act.
            AdSessionHolder.setSession(AdSessionBuilder.create(ctx)
                    .setConfigResolver(uuidResolver)
                    .setContextProvider(componentProvider)
                    .setRequestInfo(requestInfo)
                    .setSettings(settings)
                    .setEventSink(requestInfo)
                    .build());
            AdController.get().setTimeout(200);
            // The app-start interstitial is requested only from this callback, not directly by
            // init.
            AdController.get().addFocusListener(new BannerFocusListener() {
                @Override
                public void onFocusChanged() {
                    // Told once the session's placements are built.
                    loadAppStartAd();
                }
            });
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

            // Runs after the session exists, so the controller starts with no filter.
            resetFilter();
            return true;
        }
    }
}
