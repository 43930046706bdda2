package settings;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.launch;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.open;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import app.util3.AppInfo;
import stubs.server.BackendServer;
import stubs.server.BackendTest;

/**
 * The Settings tab's About panel shows the version and the device, Legal its own panel,
 * Help's "Save bug report" asks for the storage permission (request 100; refused: the log
 * collector's dialog) and, granted, saves the log into Downloads; a debug country picked is stored,
 * ticked and sent as X-Country by the next request (the Movies tab's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsPanelsTest extends BackendTest {
    @Before
    public void prepare() throws Exception {
        // A country stored by an earlier run would already be ticked and sent, so the preference
        // is removed first; JUnit runs the base class's backend start before this method.
        AppInfo.getPreferences(TVApp.instance).edit().remove("debugCountry").commit();
    }

    @After
    public void cleanUp() {
        // Removed again so the country picked here does not reach later tests that read the same
        // preferences.
        AppInfo.getPreferences(TVApp.instance).edit().remove("debugCountry").commit();
    }

    /** The header the stand-in's last request to path carried. */
    public static String sentHeader(BackendServer server, String path, String name) throws Exception {
        String sent = new String(new URL(server.baseUrl() + "/stub/headers?path=" + path).openStream().readAllBytes());
        return JsonParser.parseString(sent).getAsJsonObject().get(name).getAsString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aboutBugReportAndDebugCountry() throws Exception {
        // A one-element holder lets launch hand the scenario back so the finally block can close
        // it; the unchecked warning comes from creating this generic array.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            View page = open(home, 8).getView();
            page.findViewById(R.id.tv_about).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_about).getVisibility());
            assertEquals("Version 1.15.9G", ((TextView) page.findViewById(R.id.tv_app_version)).getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.tv_device_details)).getText().toString().contains(" - " + Build.MODEL + "("));

            page.findViewById(R.id.tv_privacy).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_privacy).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.ll_about).getVisibility());

            page.findViewById(R.id.tv_help_menu).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_bug_report).getVisibility());
            page.findViewById(R.id.tv_save_bug_report).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            // The result is delivered by hand with the request code and permissions the activity
            // asked with, so the app's own refusal branch runs.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            settle(200);
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(refused.isShowing());
            assertEquals("Nimbus Log Collector", shadowOf(refused).getTitle().toString());
            // Dismissed so that no later step finds this dialog still showing.
            refused.dismiss();

            // With the permission granted at the application, the second click saves without
            // asking again; the count of one file below holds only if Downloads starts empty for
            // this test.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            page.findViewById(R.id.tv_save_bug_report).performClick();
            settle(1000);
            File[] logs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
            assertEquals(1, logs.length);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Log "));

            // The country list appears on focus alone, as with a remote, and the settle lets it
            // lay out its rows before one is clicked.
            page.findViewById(R.id.tv_debug_country).requestFocus();
            RecyclerView countries = page.findViewById(R.id.rv_debug_country);
            assertEquals(View.VISIBLE, countries.getVisibility());
            settle(200);
            countries.getChildAt(1).performClick();
            settle(200);
            assertEquals("USA", AppInfo.getPreferences(TVApp.instance).getString("debugCountry", null));
            // Only the picked row, index 1, shows its tick, and the first row's tick is hidden.
            assertEquals(View.VISIBLE, countries.getChildAt(1).findViewById(R.id.iv_tick).getVisibility());
            assertEquals(View.INVISIBLE, countries.getChildAt(0).findViewById(R.id.iv_tick).getVisibility());
            // A full key press, down then up, leaves the country list before the Movies tab is
            // opened, whose request must carry the stored country.
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            open(home, 3);
            assertEquals("USA", sentHeader(server, "/v1/tab/movies", "x-country"));
        } finally {
            scenario[0].close();
        }
    }
}
