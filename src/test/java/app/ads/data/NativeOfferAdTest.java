/*
 * Starts a server whose home banner placement serves ad_shoes of type mxAppInstall, then launches
 * the home screen through the leanback launch intent. After five seconds of looper time it finds
 * the "Run Further" title in the banner and clicks its nearest clickable ancestor. It then checks
 * that the click started WebViewActivity with the offer's page, a uuid parameter and auto_play
 * set.
 */
package app.ads.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.torvitec.monetize.ui.WebViewActivity;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.ads.AdStartTest;
import stubs.server.BackendServer;

/** The home banner's house offer (the ad config's defaultUrl) shows its title; OK on it opens its page in the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NativeOfferAdTest {
    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        // startWithBannerAd also sets the redirect property and resets the ad session, so the
        // launch builds its placements from this server.
        server = AdStartTest.startWithBannerAd("id=ad_shoes&type=mxAppInstall");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Returns the first TextView in depth-first order whose text equals the given text, or null if
     * none does.
     */
    public static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void offerClickOpensItsPage() throws Exception {
        // Declares the leanback feature before asking the package manager for the leanback launch
        // intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(launch)) {
            // Runs 5 s of wall-clock time, idling 50 ms of the main looper and sleeping 20 ms each
            // round, so the background loads of the config and ad can post their results.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            scenario.onActivity(activity -> {
                TextView title = findText(activity.findViewById(R.id.banner), "Run Further");
                assertNotNull(title);
                View page = title;
                while (!page.hasOnClickListeners()) page = (View) page.getParent();
                page.performClick();
                Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
                // The page URL must begin with the offer's address, and the click adds a uuid
                // parameter to it.
                assertTrue(opened.getDataString(), opened.getDataString().startsWith("https://www.example.com/shoes"));
                assertTrue(opened.getDataString().contains("uuid="));
                // Defaults to false, so a missing extra fails as well.
                assertTrue(opened.getBooleanExtra("auto_play", false));
            });
        }
    }
}
