/*
 * Starts a backend server once for the class, points the app's backend at it through a system
 * property and resets the ad session before any launch. The test then starts the home screen from
 * the leanback intent and inspects the banner. It checks that the banner image is loading an ad,
 * that exactly one banner page is an AdConfigProvider, and that the ad's texts appear among all
 * TextViews found by walking the view tree.
 */
package com.torvonex.videoplayer.tv.homev2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdConfigProvider;
import app.ads.AdStartTest;
import app.net.BackendRedirect;
import stubs.server.BackendServer;

/** The home banner gets an ad page from its panelNative placement, filled by the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeBannerAdTest {
    /**
     * Static, so the class's single server is shared; start sets it and stop ends it.
     */
    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 asks for any free port; baseUrl then carries the one actually used.
        server = BackendServer.start(0);
        // Set before any activity starts, so the home screen's requests reach this server.
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        AdStartTest.resetAdSession();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Walks depth-first, adding a parent's text before its children's in index order; hidden views
     * are included, since visibility is not checked.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void homeBannerShowsTheNativeAdPage() throws Exception {
        // Gives the device the leanback feature before launch, so the home screen runs as on a TV.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(launch)) {
            LoginFlowTest.settle(5000);
            scenario.onActivity(activity -> {
                LbTVBannerView banner = activity.findViewById(R.id.banner);
                assertTrue(banner.getBannerImage().isLoadingAd());
                int ads = 0;
                // Counts the ad pages among the banner's resources; the assert fails if the ad
                // page is missing or added more than once.
                for (Object page : banner.resources) if (page instanceof AdConfigProvider) ads++;
                assertEquals(1, ads);
                List<String> shown = new ArrayList<>();
                texts(banner, shown);
                // containsAll ignores order and any other texts; the whole list, used as the
                // message, shows what was found when it fails.
                assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Morning Tea", "Leaf and Cup: Morning Tea", "Learn more")));
            });
        }
    }
}
