package survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.AdStartTest;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import stubs.server.BackendServer;

/**
 * The home banner's survey ad shows its question; an option and Submit post the answer to the stand-in;
 * a PARAGRAPH survey's answer field opens the input dialog, which counts the typed answer and submits it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SurveyAdViewTest {
    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = AdStartTest.startWithBannerAd("id=sv_snack");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void settle(long millis) throws InterruptedException {
        // Runs for millis of wall-clock time, each pass advancing the main looper by 50 ms of its
        // clock and then sleeping 20 ms, so work on other threads can finish and post back;
        // callers use 5000 after launch and 1500 after a submission.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static <T extends View> void find(View v, Class<T> type, List<T> out) {
        // Depth-first collection that includes v itself, visiting children in index order.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    @Test
    public void surveyAnswerIsPosted() throws Exception {
        // The package manager reports the leanback feature before the leanback launch intent is
        // asked for and the activity started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(launch)) {
            settle(5000);
            // A one-element holder carries the banner out of the onActivity lambda, which can only
            // write to effectively final locals.
            View[] banner = new View[1];
            scenario.onActivity(activity -> banner[0] = activity.findViewById(R.id.banner));
            List<TextView> texts = new ArrayList<>();
            find(banner[0], TextView.class, texts);
            List<String> shown = new ArrayList<>();
            for (TextView t : texts) shown.add(t.getText().toString());
            // On failure the message lists every text found in the banner.
            assertTrue(shown.toString(), shown.contains("Which snack goes best with a film?"));
            List<RadioButton> options = new ArrayList<>();
            find(banner[0], RadioButton.class, options);
            assertEquals(3, options.size());
            // Picking the second of the three options enables Submit, which is checked before the
            // click.
            options.get(1).performClick();
            TextView submit = banner[0].findViewById(R.id.submit);
            assertTrue(submit.isEnabled());
            submit.performClick();
            settle(1500);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.submitted), submit.getText().toString());
        }
    }

    @Test
    public void paragraphAnswerIsTypedCountedAndPosted() throws Exception {
        assertEquals(200, LoginFlowTest.stub(server, "POST", "/stub/ads/banner?id=sv_wish"));
        // The app of this test started its ad session already: it starts again on the survey now served.
        AdStartTest.resetAdSession();
        TVApp.initCore();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(launch)) {
            settle(5000);
            View[] banner = new View[1];
            scenario.onActivity(activity -> banner[0] = activity.findViewById(R.id.banner));
            TextView answer = banner[0].findViewById(R.id.surveyAnswerText);
            // A PARAGRAPH survey hides the options grid and takes its answer through the text
            // field instead.
            assertEquals(View.GONE, banner[0].findViewById(R.id.surveyOptionsGrid).getVisibility());
            answer.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("0/200", ((TextView) dialog.findViewById(R.id.charCount)).getText().toString());
            ((TextView) dialog.findViewById(R.id.input)).setText("A heist film");
            // The counter follows the text as it is set, with no key press: the 12 characters of
            // the answer over the limit of 200.
            assertEquals("12/200", ((TextView) dialog.findViewById(R.id.charCount)).getText().toString());
            dialog.findViewById(R.id.submit).performClick();
            settle(1500);
            // Submitting in the dialog copies the typed text back into the banner's answer field.
            assertEquals("A heist film", answer.getText().toString());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.submitted),
                    ((TextView) banner[0].findViewById(R.id.submit)).getText().toString());
        } finally {
            // Restores the snack survey and a fresh session, since JUnit does not fix the test
            // order and the other test expects the snack survey.
            LoginFlowTest.stub(server, "POST", "/stub/ads/banner?id=sv_snack");
            AdStartTest.resetAdSession();
        }
    }
}
