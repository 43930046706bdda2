package com.torvonex.videoplayer.tv.leanbackplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.db.ContinueWatchDbUtils;
import app.model.PlayerController;
import app.model.PlayerManager;
import app.resource2.VideoResource;
import app.tracking.FromFactory;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendTest;

/**
 * A movie opened for playback goes to PlayerActivity's playback screen, which loads the
 * movie's detail and prepares the player with its stream from the backend; the rating badge shows
 * the movie's rating once it plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MoviePlaybackTest extends BackendTest {
    @Before
    public void prepare() throws Exception {
        // PlayerManager is process-wide and watches the activities of the Application that made it (TVApp
        // makes it at start); an earlier test's would not know this test's PlayerActivity.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", new PlayerManager(RuntimeEnvironment.getApplication()));
        // no progress saved by an earlier play (m_river would resume where it stopped)
        ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
    }

    /** The player's intent for a movie opened from a home card, as the app builds it. */
    static Intent movieIntent(String id) {
        VideoResource movie = new VideoResource();
        movie.setId(id);
        movie.setType(ResourceType.FeedType.MOVIE_VIDEO);
        Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), movie,
                "video", true, false, false);
        FromFactory.putListInIntent(intent, FromFactory.INSTANCE.listOf(FromFactory.INSTANCE.createHomePage()));
        return intent;
    }

    @Test
    public void moviePlaysItsStream() throws Exception {
        try (ActivityScenario<PlayerActivity> scenario = ActivityScenario.launch(movieIntent("m_river"))) {
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            scenario.onActivity(activity -> {
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                assertTrue(page instanceof MxPlaybackFragment);
                SimpleExoPlayer exo = player(page).getExoPlayer();
                assertEquals(server.baseUrl() + "/media/movie_film/m_river.wav",
                        exo.getCurrentMediaItem().playbackProperties.uri.toString());
                TextView rating = page.getView().findViewById(R.id.rating);
                assertEquals("Rated U/A 13+", rating.getText().toString());
                assertEquals(View.VISIBLE, rating.getVisibility());
            });
        }
    }

    /** A movie under 4 minutes with no credits mark plays on from its start: it is not taken as ended (Completed). */
    @Test
    @Config(shadows = VideoRollTest.ClockedAudioTrack.class)
    public void shortMovieWithoutCreditsPlaysOn() throws Exception {
        // m_river has no credits mark, and its stand-in stream lasts 2 s
        try (ActivityScenario<PlayerActivity> scenario = EpisodeSkipTest.play("m_river", ResourceType.FeedType.MOVIE_VIDEO)) {
            MxPlaybackFragment page = EpisodeSkipTest.page(scenario);
            SimpleExoPlayer exo = player(page).getExoPlayer();
            EpisodeSkipTest.settleUntil(() -> !exo.isPlayingAd() && exo.getContentPosition() >= 300);
            assertTrue(EpisodeSkipTest.state(scenario), !exo.isPlayingAd() && exo.getContentPosition() >= 300);
            assertFalse("ended at " + EpisodeSkipTest.state(scenario), (Boolean) ReflectionHelpers.getField(page, "playbackEnded"));
        }
    }

    static PlayerController player(Fragment page) {
        try {
            Field field = MxPlaybackFragment.class.getDeclaredField("player");
            field.setAccessible(true);
            return (PlayerController) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
