/*
 * Robolectric tests of the subscription tab, each run against its own backend on a free port, with
 * BackendRedirect pointed at it. Before each test, the stored subscription is cleared, the server
 * clock is zeroed, and user u1 is logged in through direct HTTP calls. Each test then sets u1's
 * plan on the backend, opens menu entry 1 of the home screen, and checks the tab, the menu title
 * and hasActiveSubscription. Afterwards every opened screen is closed, the property is removed,
 * the backend is stopped, and user and subscription data are cleared.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.ads.RemoteConfig;
import app.media.info.AppUserManager;
import app.net.BackendRedirect;
import app.subscription.SubscriptionStore;
import app.subscription.groups.TimeProvider;
import app.util3.AppInfo;
import stubs.server.BackendServer;

/**
 * A logged-in user's subscription tab shows the plan the
 * stand-in reports; an expired plan, a status for another user and no subscription (204) open
 * Scan and Pay. A plan bought while the app was in the background shows once it returns to the
 * foreground (TVApp's activity-lifecycle callback refreshes the status).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ManageSubscriptionTest {
    private BackendServer server;
    /** The screens opened; closed after each test, so their subscription pollers stop (else they poll the next test's backend). */
    private final List<ActivityScenario<HomeActivity>> opened = new ArrayList<>();

    @Before
    public void startBackendAndLogIn() throws Exception {
        // Port 0 lets the system pick a free port, so each test gets a fresh backend.
        server = BackendServer.start(0);
        // Sets BackendRedirect's system property to this server's URL; it is cleared in
        // stopBackend.
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        SubscriptionStore.INSTANCE.clearSubscription();
        // The server clock is process-wide: an earlier test's (TimeProviderTest: 2001) would make the plan look expired.
        java.lang.reflect.Field clock = TimeProvider.class.getDeclaredField("serverTimeMs");
        // serverTimeMs is private, so reflection sets it to 0 on the shared instance.
        clock.setAccessible(true);
        clock.setLong(TimeProvider.INSTANCE, 0L);
        JsonObject code;
        // The login code is fetched with a plain URL connection on the test thread. Its "code" is
        // confirmed for user u1, and its "token" fetches the profile that is saved as logged in.
        try (InputStream in = new URL(server.baseUrl() + "/v1/tv/login/code").openStream()) {
            code = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LoginFlowTest.stub(server, "POST", "/stub/confirm?userId=u1&code=" + code.get("code").getAsString());
        try (InputStream in = new URL(server.baseUrl() + "/v1/tv/login/status?token=" + code.get("token").getAsString()).openStream()) {
            AppUserManager.instance.saveProfile(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), true);
        }
    }

    @After
    public void stopBackend() {
        // Closes every screen opened by subscriptionTab; returnToForegroundRefreshesTheStatus
        // closes its own.
        for (ActivityScenario<HomeActivity> s : opened) s.close();
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
        AppInfo.clearUserData();
        SubscriptionStore.INSTANCE.clearSubscription();
    }

    /**
     * Returns the tab through the one-element array. The screen is recorded for closing, and 1500
     * ms of settling gives the status time to load before the caller reads the views.
     */
    private Fragment subscriptionTab(HomeActivity[] home) throws Exception {
        @SuppressWarnings("unchecked")
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        home[0] = LoginFlowTest.launch(scenario);
        opened.add(scenario[0]);
        Fragment tab = LoginFlowTest.open(home[0], 1);
        LoginFlowTest.settle(1500);
        return tab;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void activePlanShowsPlanPriceAndRenewal() throws Exception {
        // u1 gets a plan in group grp_premium, which the tab shows as Monthly at a price
        // containing 149.
        LoginFlowTest.stub(server, "POST", "/stub/subscription?userId=u1&group=grp_premium");
        HomeActivity[] home = new HomeActivity[1];
        Fragment tab = subscriptionTab(home);
        assertTrue(tab instanceof AccountDetailFragment);
        View v = tab.getView();
        assertEquals("Monthly", text(v, R.id.plan_detail));
        // The message argument shows the actual period text if it lacks the price.
        assertTrue(text(v, R.id.plan_period), text(v, R.id.plan_period).contains("149"));
        assertEquals(home[0].getString(R.string.mx_svod_next_billing_date), text(v, R.id.expire_on_label));
        assertFalse(text(v, R.id.expire_on_date).isEmpty());
        assertTrue(AppUserManager.instance.hasActiveSubscription());
        assertEquals(null, tab.getChildFragmentManager().findFragmentByTag("ScanAndPayFragment"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void returnToForegroundRefreshesTheStatus() throws Exception {
        // The screen is launched before any plan exists, so the status starts out as none.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = LoginFlowTest.launch(scenario);
        try {
            assertFalse(AppUserManager.instance.hasActiveSubscription());
            LoginFlowTest.stub(server, "POST", "/stub/subscription?userId=u1&group=grp_premium");
            // Dropping to CREATED stops the activity as going to the background does; resuming
            // brings it back to the foreground.
            scenario[0].moveToState(androidx.lifecycle.Lifecycle.State.CREATED);
            scenario[0].moveToState(androidx.lifecycle.Lifecycle.State.RESUMED);
            LoginFlowTest.settle(2000);
            assertTrue(AppUserManager.instance.hasActiveSubscription());
            // Once the refreshed status is active, menu entry 1 is titled "Manage Subscription".
            assertEquals("Manage Subscription", LoginFlowTest.menuTitle(home, 1));
        } finally {
            scenario[0].close();
        }
    }

    @Test
    public void expiredOtherUsersOrNoPlanOpensScanAndPay() throws Exception {
        // Three backend states are checked: a plan that ended a day ago, a status reported for
        // user u2, and no plan (null, removed by DELETE). Each case is the assertion message, so a
        // failure names it.
        for (String set : new String[]{"&days=-1", "&reportUserId=u2", null}) {
            if (set != null) LoginFlowTest.stub(server, "POST", "/stub/subscription?userId=u1&group=grp_premium" + set);
            else LoginFlowTest.stub(server, "DELETE", "/stub/subscription?userId=u1");
            HomeActivity[] home = new HomeActivity[1];
            Fragment tab = subscriptionTab(home);
            assertTrue(set, tab.getChildFragmentManager().findFragmentByTag("ScanAndPayFragment") instanceof ScanAndPayFragment);
            assertFalse(set, AppUserManager.instance.hasActiveSubscription());
            // Finishing each home screen lets the next case launch a fresh one; all of them are
            // still closed in stopBackend.
            home[0].finish();
        }
    }

    /** "isSvodEnabled" switched off remotely: a paid plan is not managed, the tab offers to buy. */
    @Test
    public void remoteSwitchTurnsSubscriptionsOff() throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/subscription?userId=u1&group=grp_premium");
        FirebaseRemoteConfig.getInstance().putFetchedValues(Collections.singletonMap("isSvodEnabled", "false"));
        try {
            for (int start = 0; start < 2; start++) { // as RemoteConfigTest: the second start reads what the first fetched
                RemoteConfig.INSTANCE.init();
                ShadowLooper.idleMainLooper();
            }
            HomeActivity[] home = new HomeActivity[1];
            subscriptionTab(home);
            assertFalse(AppUserManager.instance.hasActiveSubscription());
            assertEquals("Buy Subscription", LoginFlowTest.menuTitle(home[0], 1));
        } finally {
            // Clears the fetched values and starts RemoteConfig again, so later tests do not see
            // subscriptions switched off.
            FirebaseRemoteConfig.getInstance().putFetchedValues(new HashMap<String, Object>());
            RemoteConfig.INSTANCE.init();
        }
    }
}
