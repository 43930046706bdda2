package com.torvonex.videoplayer.tv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Row;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.homev2.ui.MxBrowseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import account.AccountDetailFragment;
import app.home.HomeHeaderItem;
import app.media.info.AppUserManager;
import app.util3.AppInfo;
import stubs.server.BackendServer;
import stubs.server.BackendTest;

/**
 * The Login tab shows a code, the phone's confirmation logs the user in (name
 * in the menu), the tab then shows the account with +91 phone and Logout, and Logout clears the
 * user and reloads the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LoginFlowTest extends BackendTest {
    @Before
    public void prepare() throws Exception {
        // Each test starts from cleared user data, so row 0 opens the login page rather than an
        // account.
        AppInfo.clearUserData();
    }

    /**
     * Alternates 50 ms of main-looper time with 20 ms of real sleep until the real time has
     * passed. The fake clock therefore runs ahead of real time: settle(1500) makes at most about
     * 75 rounds, or roughly 3.75 s of looper time. This lets replies that arrive from server or
     * network threads be handled on the main looper.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static int stub(BackendServer server, String method, String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode();
        }
    }

    public static MxBrowseFragment browse(HomeActivity activity) {
        return (MxBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browse_container);
    }

    /**
     * Selecting a header row swaps the browse page's main fragment only once the looper runs. The
     * fragment is therefore read after settling, not right after the selection.
     */
    public static Fragment open(HomeActivity home, int row) throws InterruptedException {
        browse(home).getHeadersSupportFragment().getVerticalGridView().setSelectedPosition(row);
        settle(1500);
        return browse(home).getMainFragment();
    }

    /**
     * The cast assumes each row in rowsAdapter carries a HomeHeaderItem as its header.
     */
    public static String menuTitle(HomeActivity home, int row) {
        return ((HomeHeaderItem) ((Row) browse(home).rowsAdapter.get(row)).getHeaderItem()).getTitle();
    }

    /**
     * The scenario goes out through the one-element array so the caller can close it in a finally
     * block. The activity is captured from onActivity after three seconds of settling.
     */
    public static HomeActivity launch(ActivityScenario<HomeActivity>[] out) throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        out[0] = ActivityScenario.launch(launch);
        settle(3000);
        HomeActivity[] home = new HomeActivity[1];
        out[0].onActivity(a -> home[0] = a);
        return home[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void codeConfirmedOnThePhoneLogsInShowsTheAccountAndLogoutClearsIt() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            Fragment login = open(home, 0);
            assertTrue(login instanceof LoginFragment);
            String code = ((TextView) login.getView().findViewById(R.id.txtCode)).getText().toString();
            assertEquals(6, code.length());
            assertEquals(200, stub(server, "POST", "/stub/confirm?code=" + code
                    + "&name=Asha&phone=919876543210&email=asha@mail.example"));
            settle(3000);
            assertTrue(AppUserManager.instance.isLoggedIn());
            assertEquals("Asha", menuTitle(home, 0));

            Fragment account = open(home, 0);
            assertTrue(account instanceof AccountDetailFragment);
            View v = account.getView();
            assertEquals("Asha", ((TextView) v.findViewById(R.id.txtName)).getText().toString());
            assertEquals("+91 9876543210", ((TextView) v.findViewById(R.id.txtMobile)).getText().toString());
            assertEquals("asha@mail.example", ((TextView) v.findViewById(R.id.txtEmail)).getText().toString());
            View logout = v.findViewById(R.id.logout);
            assertEquals(View.VISIBLE, logout.getVisibility());

            logout.performClick();
            settle(500);
            // Logout first opens a confirmation as the account fragment's first child fragment.
            // Only its yes button logs the user out.
            Fragment dialog = account.getChildFragmentManager().getFragments().get(0);
            dialog.getView().findViewById(R.id.yes).performClick();
            settle(2000);
            assertFalse(AppUserManager.instance.isLoggedIn());
            assertEquals(home.getString(R.string.login), menuTitle(home, 0));
        } finally {
            scenario[0].close();
        }
    }

    /** From the subscription tab: after the login the menu stays on that tab, now with Scan and Pay. */
    @Test
    @SuppressWarnings("unchecked")
    public void loginFromTheSubscriptionTabStaysOnIt() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            Fragment login = open(home, 1);
            String code = ((TextView) login.getView().findViewById(R.id.txtCode)).getText().toString();
            // Confirming while row 1 is selected checks that the menu stays on that tab after the
            // login reload.
            assertEquals(200, stub(server, "POST", "/stub/confirm?code=" + code + "&name=Ravi"));
            settle(3000);
            assertTrue(AppUserManager.instance.isLoggedIn());
            assertEquals(1, browse(home).getSelectedPosition());
            Fragment tab = browse(home).getMainFragment();
            assertTrue(String.valueOf(tab), tab instanceof AccountDetailFragment);
            assertTrue(tab.getChildFragmentManager().findFragmentByTag("ScanAndPayFragment") != null);
        } finally {
            scenario[0].close();
        }
    }
}
