/*
 * Drives the Settings tab from the home screen: launch and open, taken from the login tests, start
 * HomeActivity and switch to a tab by index, 8 for Settings. Choices are made by clicking list
 * items and then checked against a fresh user_prefer response, whose status fields and langs array
 * reflect each post. The offline test replaces the active network with null to send the tab to
 * RetryActivity, and restores it in finally whatever happens. PrefManager's static instance is
 * cleared before and after each test so preferences from one test do not carry over.
 */
package settings;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.launch;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.open;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.leanbackplay.EpisodeSkipTest;
import com.torvonex.videoplayer.tv.retry.RetryActivity;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;
import com.torvonex.videoplayer.tv.setting.model.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.glide.GlideApp;
import app.media.info.ApiUtil;
import stubs.server.BackendTest;

/**
 * The Settings tab loads genres and languages from /v1/user_prefer; a language clicked is
 * stored and posted to /v1/user/config, a genre clicked is posted to /v1/user_prefer_config, and
 * the stand-in then reports both; later requests carry the languages as X-Prefer-Lang. Offline it
 * opens RetryActivity, whose Retry loads them once online.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsFragmentTest extends BackendTest {
    @Before
    public void prepare() throws Exception {
        // Clears the cached singleton through reflection so no PrefManager from an earlier test is
        // reused.
        ReflectionHelpers.setStaticField(PrefManager.class, "instance", null);
    }

    @After
    public void cleanUp() {
        ReflectionHelpers.setStaticField(PrefManager.class, "instance", null);
    }

    private static JsonObject userPrefer() {
        // Fetched fresh on each call, so a read after a click sees what the post changed.
        return JsonParser.parseString(ApiUtil.getString("https://androidapi.tvapp.example/v1/user_prefer")).getAsJsonObject();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void languageAndGenreChosenAreStoredAndPosted() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            Fragment settings = open(home, 8);
            assertTrue(settings instanceof SettingsFragment);
            View page = settings.getView();

            // The genre list shows only after its header is clicked; settle lets it fill before it
            // is checked as visible.
            page.findViewById(R.id.tv_genre).performClick();
            settle(1000);
            RecyclerView groups = page.findViewById(R.id.rv_genre);
            assertEquals(View.VISIBLE, groups.getVisibility());
            JsonObject before = userPrefer();
            // One group per entry in the genre array, each with a title and its own genre list;
            // only the first group and its first genre are compared.
            assertEquals(before.getAsJsonArray("genre").size(), groups.getAdapter().getItemCount());
            assertEquals(before.getAsJsonArray("genre").get(0).getAsJsonObject().get("title").getAsString(),
                    ((TextView) groups.getChildAt(0).findViewById(R.id.title)).getText().toString());
            RecyclerView genres = groups.getChildAt(0).findViewById(R.id.recycler_view);
            JsonObject first = before.getAsJsonArray("genre").get(0).getAsJsonObject()
                    .getAsJsonArray("list").get(0).getAsJsonObject();
            assertEquals(first.get("name").getAsString(),
                    ((TextView) genres.getChildAt(0).findViewById(R.id.name)).getText().toString());
            // A genre poster's size is its own load's: the screen's other images keep theirs.
            RequestOptions defaults = ReflectionHelpers.callInstanceMethod(GlideApp.with(home), "getDefaultRequestOptions");
            assertFalse(defaults.isValidOverride());
            genres.getChildAt(0).performClick();
            settle(1500);
            // Clicking the first genre posts it, after which the response reports its status as
            // "1".
            assertEquals("1", userPrefer().getAsJsonArray("genre").get(0).getAsJsonObject()
                    .getAsJsonArray("list").get(0).getAsJsonObject().get("status").getAsString());

            page.findViewById(R.id.tv_languages).performClick();
            settle(500);
            RecyclerView languages = page.findViewById(R.id.rv_languages);
            languages.getChildAt(0).performClick();
            settle(1500);
            // readLanguages returns the locally stored list; the response's langs array, e.g.
            // ["x","y"], printed without quotes and with ", " between items becomes [x, y], which
            // must equal the list's toString.
            String[] chosen = LanguageUtil.readLanguages();
            assertTrue(chosen.length > 0);
            assertEquals(Arrays.asList(chosen).toString(), userPrefer().getAsJsonArray("langs").toString()
                    .replace("\"", "").replace(",", ", "));
            // The home screen is rebuilt in the new languages; its next tab's request carries them.
            HomeActivity[] rebuilt = new HomeActivity[1];
            // The scenario may hold a new HomeActivity after the rebuild, so the current one is
            // fetched instead of reusing home.
            scenario[0].onActivity(a -> rebuilt[0] = a);
            open(rebuilt[0], 3);
            // sentHeader returns the x-prefer-lang header the server recorded for the movies tab
            // request, which must match the stored languages string.
            assertEquals(LanguageUtil.readLanguagesString(), SettingsPanelsTest.sentHeader(server, "/v1/tab/movies", "x-prefer-lang"));
        } finally {
            scenario[0].close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offlineItOpensRetryWhichLoadsTheGenresOnceOnline() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        try {
            // Null active network info is how the tab sees being offline.
            shadowOf(network).setActiveNetworkInfo(null);
            // Empties the queue of started activities so the next one read is the one opening
            // Settings triggers.
            while (shadowOf(home).getNextStartedActivity() != null) { }
            RecyclerView groups = open(home, 8).getView().findViewById(R.id.rv_genre);
            Intent retry = shadowOf(home).getNextStartedActivity();
            assertEquals(RetryActivity.class.getName(), retry.getComponent().getClassName());
            // Nothing loaded while offline, so the genre list is empty.
            assertEquals(0, groups.getAdapter().getItemCount());
            shadowOf(network).setActiveNetworkInfo(online);
            // The network is back before Retry is pressed, so the reload can succeed; the scenario
            // closes right after the click.
            try (ActivityScenario<RetryActivity> screen = ActivityScenario.launch(retry)) {
                screen.onActivity(a -> a.findViewById(R.id.tv_retry).performClick());
            }
            // Waits on the list filling rather than a fixed time, since the reload was started
            // from another activity.
            EpisodeSkipTest.settleUntil(() -> groups.getAdapter().getItemCount() > 0);
            assertEquals(userPrefer().getAsJsonArray("genre").size(), groups.getAdapter().getItemCount());
        } finally {
            // Restored again in finally so a failed assertion never leaves the network off for
            // later tests.
            shadowOf(network).setActiveNetworkInfo(online);
            scenario[0].close();
        }
    }
}
