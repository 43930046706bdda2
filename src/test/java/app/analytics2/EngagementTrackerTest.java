package app.analytics2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.BackendRedirect;
import stubs.server.BackendServer;

/**
 * Events a screen logs are batched by EngagementTracker's remote tracker and, once the app
 * leaves the foreground, posted gzipped and encrypted (AES key sealed with the RSA key given to
 * init) to /v1/client/bigtv/records, where the stand-in decrypts them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementTrackerTest {

    private static String call(String method, String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void loggedEventsReachTheServerEncrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            call("POST", server.baseUrl() + "/stub/analytics/key",
                    Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
            EngagementTracker.init(app, false, "https://evt.example/v1/client/bigtv/records",
                    Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));

            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            AnalyticsEvents.sendTabSelection("Movies", "tab", "t_movies");
            // The event reaches the remote tracker's queue in two hops on Tracker.executor: let both
            // run before the app leaves the foreground, or the final flush may go out without it.
            for (int hop = 0; hop < 2; hop++) {
                CountDownLatch done = new CountDownLatch(1);
                tracking.Tracker.executor.execute(done::countDown);
                done.await(5, TimeUnit.SECONDS);
            }
            // The app goes to the background: the remote tracker sends what it holds.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    app.getPackageName(), 1, null);
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(Collections.singletonList(process));
            screen.pause().stop();

            JsonObject tab = null;
            for (int i = 0; i < 200 && tab == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                for (JsonElement batch : JsonParser.parseString(call("GET", server.baseUrl() + "/stub/analytics", null))
                        .getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject b = batch.getAsJsonObject();
                    // Only batches sealed with the test's key are readable (the app's own tracker
                    // from start-up seals with the app's key); the AES key is not sent in plain.
                    if (!b.get("readable").getAsBoolean()) continue;
                    assertEquals("", b.getAsJsonObject("body").has("key") ? b.getAsJsonObject("body").get("key").getAsString() : "");
                    for (JsonElement message : b.getAsJsonArray("events")) {
                        if ("tabSelection".equals(message.getAsJsonObject().get("event").getAsString())) {
                            tab = message.getAsJsonObject().getAsJsonObject("params");
                        }
                    }
                }
            }
            assertEquals("Movies", tab.get("tabName").getAsString());
            assertEquals("t_movies", tab.get("tabId").getAsString());
        } finally {
            server.stop();
            System.clearProperty(BackendRedirect.PROPERTY);
        }
    }
}
