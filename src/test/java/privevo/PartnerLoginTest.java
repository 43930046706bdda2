package privevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;

import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.net.BackendRedirect;
import app.util3.AppInfo;
import stubs.server.BackendServer;

/**
 * On an operator box (a television with the operator app, not an AFS device) the launch
 * sends the operator app's validation intent; its answer (token, device type, DSN) logs the user in
 * through /v1/tv/partner-login without a code, the menu shows the user and requests carry the
 * x-tp_* headers. A token the backend refuses (401) is not retried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PartnerLoginTest {
    private BackendServer server;

    @Before
    public void operatorBox() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        AppInfo.clearUserData();
        // Set back only when the app goes to the background: an earlier test's launch may have left it.
        TVApp.isIdle = true;
        // A television that takes its token from the operator app rather than AFS (DeviceUtils.isAndroidTv).
        ShadowBuild.setManufacturer("Amazon");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        PackageInfo operatorApp = new PackageInfo();
        operatorApp.packageName = "tv.accedo.studio.paytv.tatasky";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(operatorApp);
    }

    @After
    public void stopBackend() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
        AppInfo.clearUserData();
    }

    /** Launches the home screen and answers the operator app's validation intent with the token. */
    private static HomeActivity launchAnswering(ActivityScenario<HomeActivity>[] scenario, String token) throws Exception {
        HomeActivity home = LoginFlowTest.launch(scenario);
        ShadowActivity.IntentForResult validate;
        do {
            validate = shadowOf(home).getNextStartedActivityForResult();
        } while (!"com.tataskymore.validate.device".equals(validate.intent.getAction()));
        shadowOf(home).receiveResult(validate.intent, Activity.RESULT_OK, new Intent()
                .putExtra("TOKEN", token).putExtra("DEVICE_TYPE", "CLOSED").putExtra("DSN", "dsn-42"));
        LoginFlowTest.settle(1500);
        return home;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void operatorTokenLogsInSilentlyAndSetsThePartnerHeaders() throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/partner?token=tp-1&userId=p1&name=Ravi");
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launchAnswering(scenario, "tp-1");
        try {
            assertTrue(AppUserManager.instance.isLoggedIn());
            assertEquals("p1", AppUserManager.instance.getUserId());
            assertEquals("Ravi", LoginFlowTest.menuTitle(home, 0));
            List<String> headers = Arrays.asList(ApiUtil.headers());
            assertEquals("tp-1", headers.get(headers.indexOf("x-tp_token") + 1));
            assertEquals("dsn-42", headers.get(headers.indexOf("x-tp_dsn") + 1));
            assertEquals("CLOSED", headers.get(headers.indexOf("x-tp_deviceType") + 1));
            assertEquals("TSATV", headers.get(headers.indexOf("x-tp_source") + 1));
        } finally {
            scenario[0].close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusedTokenIsNotRetried() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        launchAnswering(scenario, "tp-2");
        try {
            assertFalse(AppUserManager.instance.isLoggedIn());
            // A retry (the first after 1 s) would now be accepted.
            LoginFlowTest.stub(server, "POST", "/stub/partner?token=tp-2");
            LoginFlowTest.settle(2500);
            assertFalse(AppUserManager.instance.isLoggedIn());
        } finally {
            scenario[0].close();
        }
    }
}
