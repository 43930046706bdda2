package ads.sdk;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import adcore.AdGlobalListener;
import admanager.BannerLifecycleListener;
import ads.BannerFocusListener;
import ads.core2.AdSessionHolder;
import ads.core2.AppComponents;
import ads.nativead.ConfigResolver;
import provider.BundleProvider;

/**
 * The process-wide entry to the ad session that AdSessionHolder keeps: its settings, its banner
 * listeners and the subscription filter of the ad requests.
 */
public final class AdController {
    private static final AdController INSTANCE = new AdController();

    private volatile JSONObject filter;

    private AdController() {
    }

    public static AdController get() {
        return INSTANCE;
    }

    public static AdController getInstance() {
        return INSTANCE;
    }

    /**
     * The application context of the ad session; null before AdManager has built it.
     */
    public Context getContext() {
        return getApplication();
    }

    /**
     * Keeps the ad config the session's ads were set up from (AdConfigLoader, once it is loaded),
     * when that was, and its no-fill block for the placements that name none.
     */
    public void setConfig(JSONObject config) {
        this.config = config;
        lastLoadMs = config == null ? 0 : System.currentTimeMillis();
        noFillTimeoutInSec = config == null ? 0 : config.optInt("noFillTimeoutInSec", 0);
    }

    /**
     * The session's consent extras (isReady: non-personalized ads only); null without a session.
     */
    public BundleProvider getConsentConfig() {
        AppComponents session = session();
        return session != null ? session.getExtras() : null;
    }

    /**
     * Whether the session's builder turned debug ads on; false without a session.
     */
    public boolean isDebugAds() {
        AppComponents session = session();
        return session != null && session.isAutoLoad();
    }

    /**
     * The session's resolver of extra request params per ad type and unit; the no-op one without a session.
     */
    public ConfigResolver getAdConfig() {
        AppComponents session = session();
        return session != null ? session.getTimer() : ConfigResolver.DEFAULT;
    }

    /**
     * The house offer URL of the loaded ad config ("defaultUrl"); null when there is none.
     */
    public String getDefaultUrl() {
        JSONObject config = this.config;
        return config == null ? null : config.optString("defaultUrl", null);
    }

    private volatile JSONObject config;

    /**
     * The ad config JSON the session's ads were set up from (players read its OM SDK keys); null until one is loaded.
     */
    public JSONObject getConfig() {
        return config;
    }

    private volatile int noFillTimeoutInSec;

    /**
     * An ad config is taken only while an ad session is set up.
     */
    public boolean isAllowed(JSONObject config) {
        return config != null && session() != null;
    }

    private volatile int delaySec;
    private volatile long refreshTimeMs;
    private volatile long lastLoadMs;
    private volatile AdGlobalListener globalListener;

    /**
     * Validity in seconds given to ads that are already available (0: they keep their own).
     */
    public int getDelaySec() {
        return delaySec;
    }

    /**
     * A placement config is taken only while an ad session is set up.
     */
    public boolean isValidConfig(JSONObject config) {
        return config != null && session() != null;
    }

    /**
     * Whether an enabled placement config loads its ads now: as for {@link #isAllowed}.
     */
    public boolean shouldLoad(JSONObject config) {
        return isAllowed(config);
    }

    /**
     * Seconds a placement stays blocked after a no-fill when its config names none (0: not blocked).
     */
    public int getNoFillTimeoutInSec() {
        return noFillTimeoutInSec;
    }

    /**
     * How long after an attach a detached placement waits before it refreshes (0: at once).
     */
    public long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    /**
     * Told of every panel ad's clicks and recycles; null when none is set.
     */
    public AdGlobalListener getGlobalListener() {
        return globalListener;
    }

    /**
     * When the session's ads were last set up from an ad config, in ms (0: never); placements'
     * no-ad windows are measured from it.
     */
    public long getLastLoadMs() {
        return lastLoadMs;
    }

    public boolean isDebugMode() {
        AppComponents session = session();
        return session != null && session.isDebugMode();
    }

    /**
     * The session keeps the listener weakly and tells it when the banner ads are to be refreshed.
     */
    public void addLifecycleListener(BannerLifecycleListener listener) {
        AppComponents session = session();
        if (session != null) {
            session.getListeners().prepareRequest(listener);
        }
    }

    /**
     * Tells the session's lifecycle listeners to refresh their banner ads.
     */
    public void reloadAds() {
        AppComponents session = session();
        if (session != null) {
            session.getListeners().onPause();
        }
    }

    private static AppComponents session() {
        return AdSessionHolder.getSession();
    }

    /**
     * Sets the session's ad timeout; without a session, nothing changes.
     */
    public void setTimeout(int timeout) {
        AppComponents session = session();
        if (session != null) {
            session.getSettings().setTimeout(timeout);
        }
    }

    /**
     * The subscription filter of the ad requests; null clears it.
     */
    public void setFilter(JSONObject filter) {
        this.filter = filter;
    }

    /**
     * Registers the listener with the session, which tells it when the banners are ready; without a
     * session, the listener is not kept.
     */
    public void addFocusListener(BannerFocusListener listener) {
        AppComponents session = session();
        if (session != null) {
            session.getListeners().processResponse(listener);
        }
    }

    /**
     * Seconds an ad load request may hold its loading thread: the session's setting, 15 without a
     * session.
     */
    public int loadTimeoutSeconds() {
        AppComponents session = session();
        return session != null ? session.getSettings().getRetryCount() : 15;
    }

    /**
     * Ad loading threads added to the network quality's count; the session configures none.
     */
    public int extraThreadCount() {
        return 0;
    }

    /**
     * The application of the ad session; null before AdManager has built it.
     */
    public Application getApplication() {
        AppComponents session = session();
        return session != null ? session.getApplication() : null;
    }

    /**
     * True once AdManager has built the ad session.
     */
    public boolean isEnabled() {
        return session() != null;
    }

    /**
     * The ad session now set up; null before AdManager has built it.
     */
    public AppComponents getCurrent() {
        return session();
    }
}
