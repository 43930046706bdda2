/*
 * Checks RemoteConfig's getters against its local defaults. It then puts fetched string values
 * into FirebaseRemoteConfig, runs init again, and checks that the getters return the parsed
 * fetched values. A key left out of the fetch, the QR plan-page link here, keeps its default.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * RemoteConfig answers its local defaults until a fetch activates server values; the
 * values a start fetched are read from then on (TVApp calls init on each start).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Runs init and then idles the main looper, so the work init posts there completes before the
     * getters are read.
     */
    private static void restart() {
        RemoteConfig.INSTANCE.init();
        ShadowLooper.idleMainLooper();
    }

    /**
     * RemoteConfig.INSTANCE is shared across tests, so the fetched values are emptied and init
     * rerun to put the defaults back.
     */
    @After
    public void clear() {
        FirebaseRemoteConfig.getInstance().putFetchedValues(new HashMap<String, Object>());
        restart();
    }

    @Test
    public void defaultsUntilFetchedValuesAreActivated() {
        RemoteConfig config = RemoteConfig.INSTANCE;
        assertEquals("noLoginRequired", config.getMandatoryLogin());
        assertEquals("tvportal.example/tv-login", config.getWebLoginLabel());
        assertEquals("https://videoshop.example/svod?action=svod_buy", config.getQrLinkPlanPage());
        assertEquals(0.95, config.getThresholdPercentDeleteCw(), 0);
        // The default TTL is 48 hours in milliseconds: 48 × 3,600,000 = 172,800,000.
        assertEquals(48 * 3600_000L, config.getPartnerDataTtl());
        assertEquals(2000L, config.getTimeOutTpFetchData());
        assertTrue(config.isSvodEnabled());
        assertTrue(config.isShowQrScannerPayment());

        // The fetched values are strings, which the getters parse. For example, "0.8" becomes 0.8,
        // "60000" becomes 60000L and "false" becomes false.
        Map<String, Object> fetched = new HashMap<>();
        fetched.put("mandatoryLogin", "beforePlayback");
        fetched.put("KEY_WEB_LOGIN_LABEL", "example.org/link");
        fetched.put("thresholdPercentDeleteCw", "0.8");
        fetched.put("KEY_TTL_TATA_PLAY", "60000");
        fetched.put("timeOutTpFetchData", "500");
        fetched.put("isSvodEnabled", "false");
        fetched.put("showQrScannerPayment", "false");
        FirebaseRemoteConfig.getInstance().putFetchedValues(fetched);
        restart();
        restart();
        assertEquals("beforePlayback", config.getMandatoryLogin());
        assertEquals("example.org/link", config.getWebLoginLabel());
        // No key in the fetch sets the plan-page link, so it keeps its default.
        assertEquals("https://videoshop.example/svod?action=svod_buy", config.getQrLinkPlanPage());
        assertEquals(0.8, config.getThresholdPercentDeleteCw(), 0);
        assertEquals(60000L, config.getPartnerDataTtl());
        assertEquals(500L, config.getTimeOutTpFetchData());
        assertFalse(config.isSvodEnabled());
        assertFalse(config.isShowQrScannerPayment());
    }
}
