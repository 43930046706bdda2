/*
 * A class-wide backend server serves the banner ad for "id=ad_puzzle", and the home screen,
 * started from the leanback launch intent, shows that ad's call-to-action. The test clicks it and
 * builds AppDownloadService by hand from the intent the click recorded. It then broadcasts
 * PACKAGE_ADDED for the ad's package and checks the button's new text. The server is static state,
 * started before and stopped after all the class's tests.
 */
package com.torvonex.videoplayer.tv.homev2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.torvitec.monetize.v2.appinstall.AppDownloadService;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;


import app.ads.AdStartTest;
import app.ads.data.NativeOfferAdTest;
import stubs.server.BackendServer;

/** A click on the home banner's app-install ad starts the download service; its package receiver reports the install and the ad's button turns to Open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppInstallAdTest {
    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = AdStartTest.startWithBannerAd("id=ad_puzzle");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void installAfterClickTurnsTheButtonToOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the device the leanback feature before launch, so the home screen runs as on a TV.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Intent launch = app.getPackageManager().getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(launch)) {
            // Lets the home screen load its content and the banner ad before the banner is
            // searched.
            LoginFlowTest.settle(5000);
            // A lambda cannot assign a local variable, so the found view is carried out through
            // this one-slot array.
            TextView[] cta = new TextView[1];
            scenario.onActivity(activity -> cta[0] = NativeOfferAdTest.findText(activity.findViewById(R.id.banner), "Learn more"));
            assertNotNull(cta[0]);
            cta[0].performClick();
            // Robolectric only records the started service, so the test builds the service itself
            // from that recorded intent.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(AppDownloadService.class.getName(), started.getComponent().getClassName());
            // onCreate and onStartCommand (flags 0, start id 1) must run before the broadcast, so
            // the service is listening when PACKAGE_ADDED arrives.
            ServiceController<AppDownloadService> service = Robolectric.buildService(AppDownloadService.class, started).create().startCommand(0, 1);
            // The package: URI names the installed app, in the form Android uses for package
            // broadcasts.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
            LoginFlowTest.settle(200);
            // Compared with the string resource, so the check holds in any locale.
            assertEquals(app.getString(R.string.openApp), cta[0].getText().toString());
            // Destroys the service inside the scenario so it does not outlive the test.
            service.destroy();
        }
    }
}
