package com.torvonex.videoplayer.tv.leanbackplay;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.json.JSONObject;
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
import stubs.server.BackendServer;
import app.tv.bean.HomeCard;

import org.robolectric.RuntimeEnvironment;

/**
 * Job 32: the playback screen of a logged-in user pauses one second into the movie; the position
 * is saved in the continue-watch list and posted to the user's history on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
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
        ActivityScenario<PlayerActivity> scenario = EpisodeSkipTest.play("m_river", ResourceType.FeedType.MOVIE_VIDEO);
        try {
            EpisodeSkipTest.seek(scenario, 1000);
            scenario.moveToState(Lifecycle.State.STARTED);
            LoginFlowTest.settle(1000);
        } finally {
            EpisodeSkipTest.close(scenario);
        }
        HomeCard saved = (HomeCard) ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).getContinueWatch("m_river");
        assertEquals(1000, saved.getWatchAt());
        try (InputStream in = new URL(server.baseUrl() + "/stub/history?userId=u1").openStream()) {
            JsonObject entry = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
            assertEquals("m_river", entry.get("videoId").getAsString());
            assertEquals(1000, entry.get("watchAt").getAsLong());
        }
    }
}
