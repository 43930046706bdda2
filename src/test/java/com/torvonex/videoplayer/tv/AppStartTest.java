/*
 * Launches the app through its leanback launcher intent against a local backend server and saves a
 * screenshot of the home screen. The server is started once for the class and its address is
 * published as a system property before the test runs. settle pumps the main looper on a real-time
 * timeout so results from background threads get handled; screenshot draws the decor view into a
 * bitmap and writes it as PNG. Both helpers are package-private static members.
 */
package com.torvonex.videoplayer.tv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.tv.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;

/**
 * Starts the app the way its host does: the backend stand-in runs, Robolectric creates TVApp from
 * the manifest and launches the LEANBACK_LAUNCHER intent; once the home screen has loaded its
 * screenshot goes to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppStartTest {

    /**
     * Shared by the whole class: started in startBackend and stopped in stopBackend.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Started on port 0; the address actually used is read back from baseUrl.
        server = BackendServer.start(0);
        // Set before any test runs, so it is in place by the time the app is created for the test.
        System.setProperty("tvapp.backend.url", server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Runs the main looper while the app's background requests come back, up to the timeout. */
    static void settle(long millis) throws InterruptedException {
        // Wall-clock deadline: with 3000 ms the loop idles the looper about 60 times, once per 50
        // ms sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle handles callbacks posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launcherIntentShowsTheHomeScreen() throws Exception {
        // Returns null when no activity in the package declares the LEANBACK_LAUNCHER category,
        // which the next assertion rules out.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        assertNotNull(launch);
        // No application override is configured here, so Robolectric builds the application class
        // named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TVApp);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(launch)) {
            settle(3000);
            scenario.onActivity(activity -> {
                try {
                    screenshot(activity, "home.png");
                } catch (IOException e) {
                    // The lambda cannot throw the checked IOException, so it is wrapped.
                    throw new RuntimeException(e);
                }
            });
        }
    }

    static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode is what lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; mkdirs creates target/screens
        // when missing.
        File out = new File("target/screens", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
