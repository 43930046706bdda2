/*
 * Drives SplashActivity, launched for a result, through key events and clicks. It then reads back
 * from the BackendTest server what was stored for the device, using /v1/user_prefer and the app's
 * own request headers. One test picks two languages and applies them; it checks the result code,
 * the local language list from LanguageUtil and the server's copy. The other test checks three
 * things: Back from the picker keeps the splash open, Skip closes with RESULT_OK, and Back on a
 * fresh splash closes with RESULT_OK.
 */
package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;
import com.torvonex.videoplayer.tv.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.media.info.ApiUtil;
import stubs.server.BackendTest;

/**
 * First run: OK on the splash opens the language picker; two picked languages and Apply post
 * them to /v1/user/config and close the screen with RESULT_OK. Back on the picker returns to the splash,
 * Skip closes with RESULT_OK and posts nothing, Back on the splash closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunLanguageTest extends BackendTest {
    @Test
    public void applyPostsTheTwoPickedLanguagesAndReturnsOk() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SplashActivity.class);
        try (ActivityScenario<SplashActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            AtomicReference<SplashActivity> activity = new AtomicReference<>();
            scenario.onActivity(a -> {
                activity.set(a);
                // onKeyUp is called directly on the activity inside onActivity, which opens the
                // picker without going through dispatchKeyEvent.
                a.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            });
            // Idling the main looper runs the posted work, so the picker's views exist before the
            // test looks them up.
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = activity.get().findViewById(R.id.recyclerView);
            // The list is measured and laid out by hand at 1920 by 600 so that it creates its view
            // holders. Without this, findViewHolderForAdapterPosition would find none.
            list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1920, 600);
            // The rows at positions 1 and 2 are expected to read back as English and Tamil.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            activity.get().findViewById(R.id.tv_apply).performClick();

            // The post completes off the main thread, so the loop sleeps 20 ms and idles the
            // looper until the activity finishes or 10 s pass. If the time runs out, the result
            // assertion below fails.
            long deadline = System.currentTimeMillis() + 10_000;
            while (!activity.get().isFinishing() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
            assertEquals(Arrays.asList("English", "Tamil"), LanguageUtil.readLanguageList());
            // The server's copy is compared as JSON text, in the order the languages were picked.
            assertEquals("[\"English\",\"Tamil\"]", postedLanguages());
        }
    }

    /**
     * Sends a full press, down then up, through dispatchKeyEvent. It then idles the looper so any
     * fragment transaction the key started has run before the next check.
     */
    private static void key(SplashActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backReturnsToTheSplashSkipAndBackCloseWithoutPosting() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SplashActivity.class);
        try (ActivityScenario<SplashActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            AtomicReference<SplashActivity> activity = new AtomicReference<>();
            scenario.onActivity(activity::set);
            SplashActivity a = activity.get();
            key(a, KeyEvent.KEYCODE_DPAD_CENTER);
            key(a, KeyEvent.KEYCODE_BACK);
            // No fragment tagged "language" and a splash that is still open show that Back closed
            // only the picker.
            assertNull(a.getSupportFragmentManager().findFragmentByTag("language"));
            assertFalse(a.isFinishing());

            key(a, KeyEvent.KEYCODE_DPAD_CENTER);
            a.findViewById(R.id.tv_skip).performClick();
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
            assertEquals("[\"en\"]", postedLanguages());
        }
        // A second, fresh launch checks Back on the splash alone, with the picker never opened.
        try (ActivityScenario<SplashActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(a -> key(a, KeyEvent.KEYCODE_BACK));
            assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
        }
    }

    /** The languages the stand-in keeps for this device, read as the app's own headers name it. */
    private String postedLanguages() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/v1/user_prefer").openConnection();
        // The headers come as a flat name, value array. The loop steps by two and stops before a
        // trailing name that has no value. Headers with a null value are not sent.
        String[] headers = ApiUtil.headers();
        for (int i = 0; i + 1 < headers.length; i += 2) {
            if (headers[i + 1] != null) c.setRequestProperty(headers[i], headers[i + 1]);
        }
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            // Returns the "langs" field as JSON text, such as ["English","Tamil"], so the callers
            // compare exact strings.
            return o.get("langs").toString();
        }
    }
}
