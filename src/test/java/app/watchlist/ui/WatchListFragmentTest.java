/*
 * Runs the home screen's watchlist tab end to end under Robolectric against the backend started by
 * BackendTest, using LoginFlowTest's launch, open and settle helpers. The first test adds a movie
 * from its detail page while the home activity is stepped down, then on resume checks the grid,
 * the focus info, the trailer's audio output, the click-through intent and the trailer player's
 * release. The second adds a show from its detail page before the home starts and checks that the
 * watchlist info panel shows the same profile text as the detail page. The watchlist database
 * singleton is cleared around each test.
 */
package app.watchlist.ui;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.launch;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.open;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.view.TrailerView;
import com.torvonex.videoplayer.tv.leanbackplay.EpisodeSkipTest;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Semaphore;

import app.db.WatchListDbUtils;
import app.player4.ExoMediaPlayer;
import app.media.info.ApiUtil;
import app.resource2.VideoResource;
import player.PlayerState;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendTest;

/**
 * The Watchlist tab shows its empty state; a movie added from its detail page appears in
 * the grid on return, its info and trailer show on focus and a click opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class WatchListFragmentTest extends BackendTest {
    /**
     * Expected season, language, genre and year line; the detail page shows it followed by " • "
     * and a rating, while the watchlist shows it alone.
     */
    private static final String META = "2 Seasons • English, Hindi • Drama • 2021";
    private static final String ABOUT = "Life, love and trouble in a busy fishing port.";

    @Before
    public void prepare() throws Exception {
        // Clearing the cached instance makes each test build a new WatchListDbUtils rather than
        // reuse one left by an earlier test.
        ReflectionHelpers.setStaticField(WatchListDbUtils.class, "instance", null);
    }

    @After
    public void cleanUp() {
        ReflectionHelpers.setStaticField(WatchListDbUtils.class, "instance", null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void movieAddedOnItsDetailPageIsListedAndOpens() throws Exception {
        // No permits, so the audio listener blocks the thread that writes the trailer's first
        // sound data; a queued thread on the semaphore then proves audio reached the output.
        Semaphore audio = new Semaphore(0);
        ShadowAudioTrack.OnAudioDataWrittenListener gate = (track, data, format) -> audio.acquireUninterruptibly();
        // One-element array so launch can hand back the scenario while returning the activity; the
        // finally block closes it.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            Fragment watchlist = open(home, 7);
            assertTrue(watchlist instanceof WatchListFragment);
            View page = watchlist.getView();
            // Before anything is added, the empty-state layout is shown.
            assertEquals(View.VISIBLE, page.findViewById(R.id.rl_no_data).getVisibility());

            VideoResource movie = new VideoResource();
            movie.setId("m_river");
            movie.setType(ResourceType.FeedType.MOVIE_VIDEO);
            Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), movie,
                    "detail", false, false, false);
            // Home steps down to STARTED, as it would under another activity; the later return to
            // RESUMED is when the grid is expected to hold the new item.
            scenario[0].moveToState(Lifecycle.State.STARTED);
            try (ActivityScenario<PlayerActivity> detail = ActivityScenario.launch(intent)) {
                settle(3000);
                detail.onActivity(a -> a.findViewById(R.id.action_add_to_watchlist).performClick());
                settle(1000);
                // The button's label switching to the remove text confirms the add took effect
                // before the detail page closes.
                detail.onActivity(a -> assertEquals(a.getString(R.string.remove_from_watchlist),
                        ((TextView) a.findViewById(R.id.action_add_to_watchlist)).getText().toString()));
            }
            scenario[0].moveToState(Lifecycle.State.RESUMED);
            settle(1000);

            RecyclerView grid = page.findViewById(R.id.recycler_view);
            assertEquals(1, grid.getAdapter().getItemCount());
            // With one item the empty-state layout is hidden.
            assertEquals(View.GONE, page.findViewById(R.id.rl_no_data).getVisibility());
            grid.getChildAt(0).requestFocus();
            settle(500);
            // Focusing the card fills the info panel with the movie's title from the backend.
            assertEquals("River of Lanterns", ((TextView) page.findViewById(R.id.tv_vedio_title)).getText().toString());
            // Resting on the card plays its trailer from /v1/trailer in the page's trailer view: its
            // sound reaches the output (held there at the first write, so the short tone does not end first).
            ShadowAudioTrack.addAudioDataListener(gate);
            settle(3000);
            // Keeps settling until the audio thread is blocked in the gate, rather than relying on
            // a fixed wait alone.
            EpisodeSkipTest.settleUntil(audio::hasQueuedThreads);
            assertTrue(audio.hasQueuedThreads());
            TrailerView trailer = page.findViewById(R.id.trailerView);
            assertEquals(View.VISIBLE, trailer.getVisibility());
            // The trailer view's private player is read by reflection so its state can be checked
            // after the page is left.
            ExoMediaPlayer player = ReflectionHelpers.getField(trailer, "player");
            assertTrue(player != null);
            // The gate is removed before releasing, and about a million permits (1 << 20) are
            // released so any blocked or later write passes; the finally block repeats both so a
            // failed assertion cannot leave the audio thread stuck.
            ShadowAudioTrack.removeAudioDataListener(gate);
            audio.release(1 << 20);

            // Drains any earlier started intent, so the next one read is the one caused by the
            // click.
            shadowOf(home).getNextStartedActivity();
            grid.getChildAt(0).performClick();
            settle(300);
            Intent opened = shadowOf(home).getNextStartedActivity();
            // The opened intent carries the clicked item under the "video" extra.
            assertEquals("m_river", ((OnlineResource) opened.getExtras().get("video")).getId());
            // Leaving the page stops the trailer and releases its player.
            scenario[0].moveToState(Lifecycle.State.CREATED);
            settle(300);
            // The player fetched earlier must end up released once the home activity is no longer
            // started.
            assertEquals(PlayerState.RELEASED, player.getState());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(gate);
            audio.release(1 << 20);
            scenario[0].close();
        }
    }

    /**
     * For a show opened from the home's "Popular Shows": its detail page and, once
     * added, its watchlist entry show the show's seasons, languages, genre, year and description.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void showAddedOnItsDetailPageKeepsItsProfile() throws Exception {
        // The show is the first resource of the same home list the home screen's "Popular Shows"
        // row is loaded from.
        OnlineResource show = OnlineResource.from(new JSONObject(ApiUtil.getString(
                "https://api.example/v1/card/home_shows")).getJSONArray("resources").getJSONObject(0));
        Intent intent = PlayerNavHelper.createIntent(RuntimeEnvironment.getApplication(), show, "detail", false, "card", false, false);
        try (ActivityScenario<PlayerActivity> detail = ActivityScenario.launch(intent)) {
            settle(3000);
            detail.onActivity(a -> {
                assertEquals(META + " • ", ((TextView) a.findViewById(R.id.tv_drama)).getText().toString()); // the rating follows
                assertEquals(ABOUT, ((TextView) a.findViewById(R.id.tv_info)).getText().toString());
                a.findViewById(R.id.action_add_to_watchlist).performClick();
            });
            settle(1000);
        }
        // Home launches only after the detail page has closed, so the watchlist already holds the
        // show when the tab opens.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            View page = open(home, 7).getView();
            page.findViewById(R.id.rootlayout).requestFocus(); // as D-pad right from the menu
            settle(500);
            ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0).requestFocus();
            settle(500);
            // The watchlist panel shows the same profile as the detail page, without the rating
            // separator.
            assertEquals("Harbour Lights", ((TextView) page.findViewById(R.id.tv_vedio_title)).getText().toString());
            assertEquals(META, ((TextView) page.findViewById(R.id.tv_vedio_season)).getText().toString());
            assertEquals(ABOUT, ((TextView) page.findViewById(R.id.tv_vedio_detail)).getText().toString());
        } finally {
            scenario[0].close();
        }
    }
}
