/*
 * Launches the home screen repeatedly against a local BackendServer whose app start placement is
 * set through stub posts. After each launch it counts the shown dialogs whose view tree contains
 * "Morning Tea". A restart resets the ad session and reruns TVApp.initCore, as a new process
 * would. ShadowDialog's list grows through the whole test, so each count is cumulative and an
 * unchanged count means no new show. The last case checks that a native ad type opens its own
 * activity instead of a dialog.
 */
package ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.torvitec.monetize.NativeInterstitialAdActivity;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.ads.AdStartTest;
import app.net.BackendRedirect;
import stubs.server.BackendServer;

/** At the app's start the ad config's app start placement shows its interstitial full screen, within its caps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppStartInterstitialTest {
    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        // The first config allows one show per day.
        LoginFlowTest.stub(server, "POST", "/stub/ads/appstart?maxShownPerDay=1");
        // Resetting makes the first launch build the ad session from this server's config.
        AdStartTest.resetAdSession();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Searches the view tree depth-first. contentEquals compares the CharSequence itself, so a
     * styled text with the same characters still matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** An app start with its home screen (a restart: a new process's fresh ad session); the interstitials shown so far. */
    @SuppressWarnings("unchecked")
    private static int appStart(boolean restart) throws Exception {
        if (restart) {
            AdStartTest.resetAdSession();
            TVApp.initCore();
        }
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        LoginFlowTest.launch(scenario);
        LoginFlowTest.settle(3000);
        scenario[0].close();
        int shown = 0;
        // Counts every matching dialog shown so far in the test. The sequence 1, 1, 1 therefore
        // means only the first start showed the interstitial.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (shows(d.getWindow().getDecorView(), "Morning Tea")) shown++;
        return shown;
    }

    @Test
    public void showsAtStartWithinItsCaps() throws Exception {
        assertEquals(1, appStart(false));
        // The day's one show is used.
        assertEquals(1, appStart(true));
        // Shows left today, but the config's noAdTime (600 s) has not passed since the ads were set up.
        LoginFlowTest.stub(server, "POST", "/stub/ads/appstart?maxShownPerDay=5&noAdTime=600");
        // maxShownPerDay=5 leaves shows for today, so noAdTime alone keeps the count at 1.
        assertEquals(1, appStart(true));
        // A native ad shows in the native interstitial screen.
        LoginFlowTest.stub(server, "POST", "/stub/ads/appstart?maxShownPerDay=5&type=admobAppInstallContent");
        // The return value is ignored because a native ad starts NativeInterstitialAdActivity
        // instead of showing a dialog.
        appStart(true);
        // Drains the started-activity queue until the native interstitial appears, skipping
        // earlier entries. If it never appears, getNextStartedActivity yields null and the loop
        // throws.
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(NativeInterstitialAdActivity.class.getName()));
        // Building the activity from the captured intent gives it the extras the app put there.
        ActivityController<NativeInterstitialAdActivity> screen = Robolectric.buildActivity(NativeInterstitialAdActivity.class, started).setup();
        assertTrue(shows(screen.get().getWindow().getDecorView(), "Morning Tea"));
        // Destroys the activity built above.
        screen.destroy();
    }
}
