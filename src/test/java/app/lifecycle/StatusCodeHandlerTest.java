/*
 * Checks how HomeActivity reacts to backend status codes and headers. Each test launches it
 * through LoginFlowTest's helpers and reads the outcome from AppUserManager, the menu,
 * TimeProvider and the activities Robolectric recorded as started. User data in AppInfo is cleared
 * after every test so that the token set in one test cannot reach the next.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.legal.IllegalActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.subscription.groups.TimeProvider;
import app.util3.AppInfo;
import stubs.server.BackendTest;

/**
 * A 401 from the backend (a session it doesn't know) logs the user out and the menu
 * reloads; a 400 opens IllegalActivity; the x-server-ts header syncs the server time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StatusCodeHandlerTest extends BackendTest {
    @After
    public void cleanUp() {
        AppInfo.clearUserData();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unknownSessionLogsOut() throws Exception {
        // A token and a profile stored before launch make the app start as logged in, so its first
        // backend calls carry a session the backend does not know.
        AppInfo.setUserToken("stale-session");
        AppInfo.setProfileJson("{\"token\":\"stale-session\",\"id\":\"u9\",\"name\":\"Old\"}");
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = LoginFlowTest.launch(scenario);
        try {
            // Settling lets the rejected call's logout and the menu reload complete before they
            // are checked.
            LoginFlowTest.settle(1000);
            assertFalse(AppUserManager.instance.isLoggedIn());
            assertEquals(home.getString(R.string.login), LoginFlowTest.menuTitle(home, 0));
        } finally {
            scenario[0].close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void badRequestOpensIllegalActivityAndServerTimeSyncs() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = LoginFlowTest.launch(scenario);
        try {
            // serverTimeMs is zeroed through reflection, so any sync seen afterwards comes from
            // the response to the request below.
            Field f = TimeProvider.class.getDeclaredField("serverTimeMs");
            f.setAccessible(true);
            f.setLong(TimeProvider.INSTANCE, 0L);
            try {
                // This search request with an empty keyword is the one expected to draw the 400.
                ApiUtil.getString("https://api.streamapp.example/v1/search/sections?keyword=&size=20");
            } catch (Exception expected) {
                // the 400 is thrown to the caller as well
            }
            LoginFlowTest.settle(300);
            assertTrue(TimeProvider.isSynced());
            assertTrue(Math.abs(TimeProvider.now() - System.currentTimeMillis()) < 5000);
            // Robolectric queues the activities that were started, and entries are taken until
            // IllegalActivity turns up because other activities may have been started first; null
            // means it was never started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && !IllegalActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertTrue(next != null);
        } finally {
            scenario[0].close();
        }
    }
}
