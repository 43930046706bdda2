/*
 * Robolectric tests of the login masks, run against the backend that BackendTest provides as
 * server. Each test first sets mandatoryLogin by loading fetched values and starting RemoteConfig
 * twice. User data is cleared before and after each test, and the config is reset afterwards. The
 * player case finds its mask as a child fragment of the live player fragment. The home cases find
 * the mask by tag on the home screen, capture the intent the Login button starts, and complete a
 * login either through LoginActivity or by direct backend calls.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.login.LoginActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import app.ads.RemoteConfig;
import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.util3.AppInfo;
import liveplayer.ExoLivePlayerFragment;
import stubs.server.BackendTest;

/**
 * With remote config mandatoryLogin "beforePlayback" a logged-out user's live channel shows
 * the login mask; Login opens the login screen and, once logged in, the mask goes; Back leaves the
 * player. With another mandatoryLogin value the home screen opens under the app-open mask;
 * Back turns it into the exit prompt, Back again closes every activity and ends the process; after
 * a login the mask goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LoginMaskTest extends BackendTest {
    /** A start fetches the value and the next start reads it (TVApp starts RemoteConfig on each start). */
    private static void mandatoryLogin(Object value) {
        // null loads an empty map, so no mandatoryLogin key remains for later tests; any other
        // value is loaded as the only key.
        FirebaseRemoteConfig.getInstance().putFetchedValues(value == null
                ? Collections.emptyMap() : Collections.singletonMap("mandatoryLogin", value));
        for (int i = 0; i < 2; i++) {
            RemoteConfig.INSTANCE.init();
            // Idling the main looper after each init runs the work that init posted before the
            // next round starts.
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void prepare() throws Exception {
        // Each test starts logged out, whatever an earlier test saved.
        AppInfo.clearUserData();
    }

    @After
    public void cleanUp() {
        // Without this reset, the next test would still start under the mask mode set here.
        mandatoryLogin(null);
        AppInfo.clearUserData();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * The mask sits in the child fragment manager of the fragment tagged "video" under
     * "playBackLoginMask". The method returns null once the mask has been removed, which the later
     * assertNull relies on.
     */
    private static Fragment playerMask(ExoLivePlayerActivity live) {
        return ((ExoLivePlayerFragment) live.getSupportFragmentManager().findFragmentByTag("video"))
                .getChildFragmentManager().findFragmentByTag("playBackLoginMask");
    }

    @Test
    public void playbackMaskLogsInThenGoesAndBackLeavesThePlayer() throws Exception {
        mandatoryLogin("beforePlayback");
        ActivityController<ExoLivePlayerActivity> channel = ExoLivePlayerActivityTest.startFirstChannel();
        ExoLivePlayerActivity live = channel.get();
        Fragment mask = playerMask(live);
        assertEquals(live.getString(R.string.cant_play_content), text(mask, R.id.loginTitle));
        // Login must hold focus when the mask appears.
        assertTrue(mask.getView().findViewById(R.id.loginPress).isFocused());

        mask.getView().findViewById(R.id.loginPress).performClick();
        Intent login = shadowOf(live).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The "tag" extra carries the mask's tag to the login screen.
        assertEquals("playBackLoginMask", login.getStringExtra("tag"));
        // Robolectric only records started activities, so the login screen is built here from the
        // captured intent.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        LoginFlowTest.settle(1500);
        // The code shown on the login screen is the one confirmed on the backend; once it is
        // confirmed, the screen finishes and the player's mask is removed.
        String code = ((TextView) loginScreen.findViewById(R.id.txtCode)).getText().toString();
        LoginFlowTest.stub(server, "POST", "/stub/confirm?code=" + code);
        LoginFlowTest.settle(3000);
        assertTrue(loginScreen.isFinishing());
        assertNull(playerMask(live));
        channel.pause().stop().destroy(); // the channel now plays: its player goes before the stand-in does

        // Logging out again and starting a fresh channel brings the mask back, and its Back button
        // finishes the player.
        AppInfo.clearUserData();
        live = ExoLivePlayerActivityTest.startFirstChannel().get();
        playerMask(live).getView().findViewById(R.id.backPress).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appOpenMaskBackTwiceExitsTheApp() throws Exception {
        mandatoryLogin("appOpen");
        // A one-element array lets launch return the scenario so the finally block can close it.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = LoginFlowTest.launch(scenario);
        try {
            Fragment mask = home.getSupportFragmentManager().findFragmentByTag("loginMask");
            assertEquals(home.getString(R.string.login_to_mx_player), text(mask, R.id.loginTitle));
            View back = mask.getView().findViewById(R.id.backPress);
            back.performClick();
            // The first Back keeps the screen and turns the same mask into the exit prompt,
            // changing both its title and the Back label.
            assertEquals(home.getString(R.string.exit_confirmation), text(mask, R.id.loginTitle));
            assertEquals(home.getString(R.string.exit_mx_player), text(mask, R.id.backPress));
            assertFalse(home.isFinishing());

            back.performClick();
            assertTrue(home.isFinishing());
            // The activity finishes at once, but the process is ended only after a delay that 2200
            // ms of settling covers.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            LoginFlowTest.settle(2200);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            scenario[0].close();
            // Clears the recorded kill so later tests do not see this process as killed.
            ShadowProcess.clearKilledProcesses();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appOpenMaskGoesOnceLoggedIn() throws Exception {
        mandatoryLogin("appOpen");
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = LoginFlowTest.launch(scenario);
        try {
            home.getSupportFragmentManager().findFragmentByTag("loginMask").getView().findViewById(R.id.loginPress).performClick();
            assertEquals("loginMask", shadowOf(home).getNextStartedActivity().getStringExtra("tag"));
            // The login is completed without LoginActivity: fetch a code, confirm it, then save
            // the profile that the status call returns for the code's token.
            JSONObject code = new JSONObject(ApiUtil.getString("https://api.tvapp.example/v1/tv/login/code"));
            LoginFlowTest.stub(server, "POST", "/stub/confirm?code=" + code.getString("code"));
            AppUserManager.instance.saveProfile(new JSONObject(ApiUtil.getString(
                    "https://api.tvapp.example/v1/tv/login/status?token=" + code.getString("token"))), true);
            // Pausing and resuming home makes it notice the saved login and remove the mask.
            scenario[0].moveToState(Lifecycle.State.STARTED);
            scenario[0].moveToState(Lifecycle.State.RESUMED);
            LoginFlowTest.settle(500);
            assertNull(home.getSupportFragmentManager().findFragmentByTag("loginMask"));
        } finally {
            scenario[0].close();
        }
    }
}
