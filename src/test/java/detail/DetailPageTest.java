/*
 * Runs the movie and show detail pages end to end under Robolectric. Each page test builds a
 * launch intent with PlayerNavHelper, starts PlayerActivity in an ActivityScenario, lets the main
 * looper run, then reads views from the fragment in R.id.container. The movie test toggles the
 * watchlist twice and captures the intent that Read more starts, then launches it in a second
 * scenario. The show test seeds continue-watch progress in kids mode, so it must undo both in its
 * finally block. The last test parses VideoDetail JSON with no activity at all.
 */
package detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.detail.ReadMoreActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;

import app.db.WatchListDbUtils;
import app.home.rows.CardListRow;
import app.history2.HistoryManager;
import app.db.ContinueWatchDbUtils;
import app.media.info.ApiUtil;
import app.util3.AppInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import org.json.JSONObject;
import app.resource2.VideoResource;
import app.tv.bean.VideoDetail;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendTest;

/**
 * A movie opened on its detail page goes to PlayerActivity, which shows the detail
 * page with the title loaded from the backend, Play, the watchlist toggle, the related row and Read
 * more; Read more's page. A show with local progress offers "Resume S1 E2"; kids mode has no
 * watchlist action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DetailPageTest extends BackendTest {
    /**
     * Looks the id up on the host activity rather than the fragment's own view, so any view in the
     * window is found; a missing id gives NullPointerException and a non-TextView gives
     * ClassCastException.
     */
    private static String text(Fragment page, int id) {
        return text(page.requireActivity(), id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void movieDetailShowsItsTitle() throws Exception {
        // Only id and type are set here, so the title, description and related row the page shows
        // can only come from the page's own load for this id.
        VideoResource movie = new VideoResource();
        movie.setId("m_river");
        movie.setType(ResourceType.FeedType.MOVIE_VIDEO);
        Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), movie,
                "detail", false, false, false);
        try (ActivityScenario<PlayerActivity> scenario = ActivityScenario.launch(intent)) {
            // Polls for 3000 ms of wall time, idling the main looper 50 ms per pass and sleeping
            // 20 ms between passes, so work posted to the main thread during loading gets run; the
            // loop ends on the clock, not on a condition, so a slower load fails the asserts
            // below.
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            scenario.onActivity(activity -> {
                // The instanceof check guards the DetailFragment cast used on the adapter below.
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                assertTrue(page instanceof DetailFragment);
                TextView title = page.getView().findViewById(R.id.iv_title_name);
                assertEquals("River of Lanterns", title.getText().toString());
                assertEquals(activity.getString(R.string.play_movie), text(page, R.id.action_play));
                // Row 1 of the page adapter is taken to be the related row; a change in row order
                // breaks this cast.
                CardListRow related = (CardListRow) ((DetailFragment) page).getAdapter().get(1);
                assertEquals("More Like This", related.getHeaderItem().getName());
                assertTrue(related.getAdapter().size() > 0);
                // The click runs on the main thread inside onActivity; its effect is only checked
                // after settle has given the write and the label change time to happen.
                page.getView().findViewById(R.id.action_add_to_watchlist).performClick();
            });
            settle(500);
            // A one-element array lets the lambda hand the started intent out, since a lambda may
            // only capture effectively final locals.
            Intent[] readMore = new Intent[1];
            scenario.onActivity(activity -> {
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                // The click is checked in two places: the watchlist database and the button label
                // switching to the remove text.
                assertTrue(WatchListDbUtils.getInstance(activity).isInWatchlist("m_river"));
                assertEquals(activity.getString(R.string.remove_from_watchlist), text(page, R.id.action_add_to_watchlist));
                // The second click removes the entry; Read more is clicked in the same pass so the
                // next started activity is its intent, which getNextStartedActivity takes off the
                // shadow's queue.
                page.getView().findViewById(R.id.action_add_to_watchlist).performClick();
                page.getView().findViewById(R.id.tv_see_detail).performClick();
                readMore[0] = Shadows.shadowOf(activity).getNextStartedActivity();
            });
            settle(500);
            scenario.onActivity(activity -> {
                // The add label again shows the toggle ran both ways and leaves no watchlist entry
                // behind for later tests.
                assertTrue(!WatchListDbUtils.getInstance(activity).isInWatchlist("m_river"));
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                assertEquals(activity.getString(R.string.add_to_watchlist), text(page, R.id.action_add_to_watchlist));
            });
            // The read-more page shows the movie's full description, cast, directors and rating.
            try (ActivityScenario<ReadMoreActivity> more = ActivityScenario.launch(readMore[0])) {
                // The nested scenario keeps PlayerActivity open while the page started from the
                // captured intent settles for a second before being read.
                settle(1000);
                more.onActivity(activity -> {
                    // trim() allows whitespace around the description; the other fields must match
                    // exactly, labels included.
                    assertEquals("A ferryman carries one last passenger across a flooded valley.", text(activity, R.id.tv_detail).trim());
                    assertEquals("Actors: Mira Sen, Arjun Das", text(activity, R.id.tv_actors));
                    assertEquals("Directors: Leela Rao", text(activity, R.id.tv_directors));
                    assertEquals("U/A 13+", text(activity, R.id.tv_age));
                });
            }
        }
    }

    @Test
    public void showWithLocalProgressOffersResumeAndNoWatchlistInKidsMode() throws Exception {
        // The episode is read from the episode detail response's profile object, so it carries
        // that response's fields rather than hand-set ones.
        OnlineResource episode = OnlineResource.from(new JSONObject(ApiUtil.getString(
                "https://api.video.example/v1/detail/tvshow_episode/e_harbour_1_2")).getJSONObject("profile"));
        AppInfo.INSTANCE.setKidsModeOn(true); // kids mode keeps its own continue-watch list
        // Saved only after kids mode is on, so it lands in the list kids mode reads; the show page
        // then labels Play as a resume of season 1 episode 2.
        HistoryManager.INSTANCE.saveProgress(episode, 1_560_000, 600_000, null);
        OnlineResource show = OnlineResource.from(new JSONObject(ApiUtil.getString(
                "https://api.video.example/v1/detail/tvshow_show/s_harbour")).getJSONObject("profile"));
        Intent intent = PlayerNavHelper.createIntent(RuntimeEnvironment.getApplication(), show, "detail", false, "card", false, false);
        try (ActivityScenario<PlayerActivity> scenario = ActivityScenario.launch(intent)) {
            settle(2000);
            scenario.onActivity(activity -> {
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                assertEquals("Resume S1 E2", text(page, R.id.action_play));
                // findViewById gives null when the view is absent from the tree, so in kids mode
                // the watchlist action is never added, not merely hidden.
                assertEquals(null, page.getView().findViewById(R.id.action_add_to_watchlist));
            });
        } finally {
            // The finally runs even when an assertion fails, clearing every continue-watch row and
            // turning kids mode off so later tests start from the default state.
            ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
            AppInfo.INSTANCE.setKidsModeOn(false);
        }
    }

    @Test
    public void detailWithAQuizButNoProfileStillParses() throws Exception {
        VideoDetail detail = new VideoDetail();
        // Only the id, type and quiz array are present and no profile object, yet parsing must
        // still produce poll info rather than throw.
        detail.initFromJson(new JSONObject("{\"id\":\"v1\",\"type\":\"movie_film\","
                + "\"quiz\":[{\"qid\":\"q\",\"answers\":[{\"id\":\"a\",\"text\":\"A\"}]}]}"));
        assertNotNull(detail.getPollInfo());
    }
}
