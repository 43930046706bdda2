package com.torvonex.videoplayer.tv.leanbackplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonArray;
import com.torvonex.videoplayer.television.R;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import android.content.Intent;
import android.view.KeyEvent;
import android.content.pm.PackageManager;
import android.media.tv.TvContract;

import com.torvonex.videoplayer.tv.channel.FakeTvProvider;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.db.ContinueWatchDbUtils;
import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.model.PlayerController;
import app.tvhome.PlayNextHelper;
import stubs.server.BackendServer;
import app.tv.bean.HomeCard;

import org.robolectric.RuntimeEnvironment;

/**
 * The playback screen of a logged-in user pauses one second into the movie; the position
 * is saved in the continue-watch list and posted to the user's history on the server, Watch Next
 * and the launcher's history are updated. Played again, the movie resumes at the saved
 * position; paused near its end it leaves the continue-watch list and the server's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = EpisodeSkipTest.HeldAudioTrack.class)
public class PlaybackProgressTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = EpisodeSkipTest.startPlayerBackend();
    }

    @After
    public void stopBackend() {
        EpisodeSkipTest.stopPlayerBackend(server);
    }

    @Test
    public void pauseSavesTheProgressLocallyAndOnTheServer() throws Exception {
        JSONObject code = new JSONObject(ApiUtil.getString("https://api.tvapp.example/v1/tv/login/code"));
        LoginFlowTest.stub(server, "POST", "/stub/confirm?userId=u1&code=" + code.getString("code"));
        AppUserManager.instance.saveProfile(new JSONObject(ApiUtil.getString(
                "https://api.tvapp.example/v1/tv/login/status?token=" + code.getString("token"))), true);
        // A TV host (its launcher keeps the history) whose Watch Next row holds the movie from an earlier session.
        FakeTvProvider tv = Robolectric.setupContentProvider(FakeTvProvider.class, TvContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        HomeCard movie = HomeCard.fromResource(RuntimeEnvironment.getApplication(), OnlineResource.from(
                new JSONObject(ApiUtil.getString("https://api.example/v1/detail/movie_film/m_river")).getJSONObject("profile")));
        PlayNextHelper.addWatchNextContinue(RuntimeEnvironment.getApplication(), movie, 5400_000, 600_000);
        assertEquals(1, tv.rows("watch_next_program").size());
        pauseAt(1000);
        HomeCard saved = (HomeCard) ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).getContinueWatch("m_river");
        assertEquals(1000, saved.getWatchAt());
        JsonArray items = history();
        assertEquals("m_river", items.get(0).getAsJsonObject().get("videoId").getAsString());
        assertEquals(1000, items.get(0).getAsJsonObject().get("watchAt").getAsLong());
        // The stream's 2 s leave under 4 minutes: Watch Next drops the movie; the launcher gets the entry.
        assertEquals(0, tv.rows("watch_next_program").size());
        Intent launcher = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.oneplus.tv.action.USER_DATA_INTERACTION".equals(i.getAction())).findFirst().get();
        assertEquals("mxtv://www.player.example/playpage/movie_film/m_river", launcher.getStringExtra("intent_uri"));
        assertEquals(1000, launcher.getLongExtra("position", 0));
        // Played again, the movie resumes at the saved second; paused near its end, it leaves
        // the continue-watch list and the server's history.
        pauseAt(1950);
        assertEquals(null, ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).getContinueWatch("m_river"));
        assertEquals(0, history().size());
    }

    /**
     * OK on the transport row's timeline (its play/pause control) pauses the movie, and the
     * remote's play/pause key plays it on.
     */
    @Test
    public void playPauseControlAndKeyPauseAndResume() throws Exception {
        ActivityScenario<PlayerActivity> scenario = EpisodeSkipTest.play("m_river", ResourceType.FeedType.MOVIE_VIDEO);
        try {
            PlayerController player = ReflectionHelpers.getField(EpisodeSkipTest.page(scenario), "player");
            assertTrue(EpisodeSkipTest.state(scenario), player.isPlaybackStarted());
            EpisodeSkipTest.page(scenario).getView().findViewById(R.id.playback_progress).performClick();
            LoginFlowTest.settle(300);
            assertFalse(player.isPlaybackStarted());
            assertFalse(player.getExoPlayer().getPlayWhenReady());
            scenario.onActivity(a -> a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
            scenario.onActivity(a -> a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
            LoginFlowTest.settle(300);
            assertTrue(player.isPlaybackStarted());
            assertTrue(player.getExoPlayer().getPlayWhenReady());
        } finally {
            scenario.close();
        }
    }

    private void pauseAt(long positionMs) throws Exception {
        ActivityScenario<PlayerActivity> scenario = EpisodeSkipTest.play("m_river", ResourceType.FeedType.MOVIE_VIDEO);
        try {
            PlayerController player = ReflectionHelpers.getField(EpisodeSkipTest.page(scenario), "player");
            long saved = ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).getWatchAt("m_river");
            assertTrue(EpisodeSkipTest.state(scenario), EpisodeSkipTest.duration(scenario) > 0);
            assertEquals(saved, player.getExoPlayer().getCurrentPosition(), 100); // starts where the list says
            EpisodeSkipTest.seek(scenario, positionMs);
            scenario.moveToState(Lifecycle.State.STARTED);
            LoginFlowTest.settle(1000);
        } finally {
            scenario.close();
        }
    }

    private JsonArray history() throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/stub/history?userId=u1").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("items");
        }
    }
}
