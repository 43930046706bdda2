package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvonex.videoplayer.tv.TVApp;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.BackendRedirect;
import app.subscription.SubscriptionStore;
import app.util3.AppInfo;
import com.torvonex.videoplayer.tv.leanbackplay.VideoRollTest;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import java.lang.reflect.Field;

import ads.BannerFocusListener;
import ads.core2.AdLoader;
import ads.core2.AdSessionHolder;
import ads.sdk.AdController;
import ads6.AdRollGroup;
import app.navigation2.PanelNative;
import stubs.server.BackendServer;

/** The app's start builds the ad session, whose loader holds the stand-in's ad config; banners are then told. */
@RunWith(RobolectricTestRunner.class)
public class AdStartTest {

    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("tvapp.backend.url", server.baseUrl());
        resetAdSession();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Starts the backend stand-in with the home banner's ad placement serving that ad (query of /stub/ads/banner), ad session reset. */
    public static BackendServer startWithBannerAd(String query) throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        assertEquals(200, LoginFlowTest.stub(server, "POST", "/stub/ads/banner?" + query));
        resetAdSession();
        return server;
    }

    /** AdManager runs once per process; the app created for the next test sets it up afresh. */
    public static void resetAdSession() throws Exception {
        Field initialized = AdManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        AdSessionHolder.setSession(null);
        AdController.get().setConfig(null);
    }

    /** Runs the main looper until the session's loader has taken a config, up to five seconds. */
    static AdLoader settledLoader() throws InterruptedException {
        for (int i = 0; i < 100 && AdController.get().getConfig() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return AdSessionHolder.getSession().getAdLoader();
    }

    @Test
    public void appStartLoadsTheStandInsAdConfig() throws Exception {
        assertEquals(TVApp.class, RuntimeEnvironment.getApplication().getClass());
        AdLoader loader = settledLoader();
        JSONObject config = AdController.get().getConfig();
        assertNotNull(config);
        assertTrue(loader.loadAd(AdUris.VIDEO_ADS_URI.buildUpon().appendPath("videoRoll").build()) instanceof AdRollGroup);
        assertTrue(loader.loadAd(AdUris.BANNER_URI.buildUpon().appendPath("default").build()) instanceof PanelNative);
        assertNull(loader.loadAd(AdUris.OTT_URI));
        // With the placements built, a banner that registers is told at once to load its ad.
        boolean[] told = new boolean[1];
        AdController.get().addFocusListener(new BannerFocusListener() {
            @Override
            public void onAdUpdated() {
                told[0] = true;
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(told[0]);
    }

    /** An ad-free subscriber's start builds no placement its filter names; a failing config URL gives the local config. */
    @Test
    public void adFreeFilterAndLocalFallback() throws Exception {
        settledLoader(); // the launch's own load is over
        VideoRollTest.subscribeAdFree(server);
        try {
            resetAdSession();
            TVApp.initCore();
            AdLoader loader = settledLoader();
            assertNull(loader.loadAd(AdUris.VIDEO_ADS_URI.buildUpon().appendPath("videoRoll").build()));
            assertNull(loader.loadAd(AdUris.BANNER_URI.buildUpon().appendPath("default").build()));
            assertNotNull(loader.loadAd(AdUris.OTT_URI.buildUpon().appendPath("rewarded").build()));
        } finally {
            AppInfo.clearUserData();
            SubscriptionStore.INSTANCE.clearSubscription();
        }
        System.setProperty(BackendRedirect.PROPERTY, "http://127.0.0.1:1");
        try {
            resetAdSession();
            TVApp.initCore();
            settledLoader();
            assertEquals("{}", AdController.get().getConfig().toString());
        } finally {
            System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
            resetAdSession();
        }
    }
}
