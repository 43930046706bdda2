package ads.interstitial;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.ads.AdStartTest;
import app.net.BackendRedirect;
import stubs.server.BackendServer;

/** Job 48: at the app's start the ad config's app start placement shows its interstitial full screen, within its caps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppStartInterstitialTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** An app start (a new process: a fresh ad session) with its home screen; the interstitials shown so far. */
    private static int appStart(ActivityScenario<HomeActivity>[] scenario) throws Exception {
        AdStartTest.resetAdSession();
        TVApp.initCore();
        LoginFlowTest.launch(scenario);
        LoginFlowTest.settle(3000);
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && shows(d.getWindow().getDecorView(), "Morning Tea")) shown++;
        return shown;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsAtStartUpToMaxShownPerDay() throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/ads/appstart?maxShownPerDay=1");
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        assertEquals(1, appStart(scenario));
        scenario[0].close();
        // The day's one show is used: the next start shows none.
        assertEquals(1, appStart(scenario));
        scenario[0].close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noAdTimeKeepsTheStartFree() throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/ads/appstart?noAdTime=600");
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        assertEquals(0, appStart(scenario));
        scenario[0].close();
    }
}
