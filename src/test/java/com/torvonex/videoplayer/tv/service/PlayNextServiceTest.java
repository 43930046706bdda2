package com.torvonex.videoplayer.tv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.tv.TvContract;

import com.torvonex.videoplayer.tv.channel.FakeTvProvider;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import app.media.info.ApiUtil;
import app.net.BackendRedirect;
import app.tvhome.PlayNextHelper;
import stubs.server.BackendServer;
import app.tv.bean.HomeCard;

/**
 * PlayNextService, started with watched episode ids, adds the stand-in's next episodes to
 * the Play Next row; saved movie progress is kept there past 3 % and removed with under 4 minutes
 * left (EpisodeSkipTest: the end of a show's latest episode starts the service).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PlayNextServiceTest {
    private BackendServer server;
    private FakeTvProvider tv;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        tv = Robolectric.setupContentProvider(FakeTvProvider.class, TvContract.AUTHORITY);
        // A TV host reports the leanback feature (Robolectric's UiModeManager ignores the qualifier).
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
    }

    @After
    public void stop() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
    }

    @Test
    public void nextEpisodesAreAddedAndMovieProgressFollowsTheRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, PlayNextService.class).putExtra("video_ids", new String[]{"e_harbour_1_1", "m_river"});
        PlayNextService service = Robolectric.buildIntentService(PlayNextService.class, start).create().handleIntent().get();
        // The foreground notification it must post at once has a channel the system knows.
        Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
        List<ContentValues> next = tv.rows("watch_next_program");
        assertEquals(1, next.size());
        assertEquals("e_harbour_1_2", next.get(0).getAsString(TvContract.WatchNextPrograms.COLUMN_CONTENT_ID));
        assertEquals("Salt and Rope", next.get(0).getAsString(TvContract.WatchNextPrograms.COLUMN_TITLE));
        assertEquals(TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEW,
                (int) next.get(0).getAsInteger(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE));

        HomeCard movie = HomeCard.fromResource(app, OnlineResource.from(
                new JSONObject(ApiUtil.getString("https://api.example/v1/detail/movie_film/m_river")).getJSONObject("profile")));
        int duration = 5400_000;
        PlayNextHelper.addWatchNextContinue(app, movie, duration, 60_000);   // 1 minute, under 3 %: not saved
        assertEquals(1, tv.rows("watch_next_program").size());
        PlayNextHelper.addWatchNextContinue(app, movie, duration, 600_000);  // 10 minutes: saved
        assertEquals(2, tv.rows("watch_next_program").size());
        PlayNextHelper.addWatchNextContinue(app, movie, duration, duration - 180_000); // 3 minutes left: removed
        assertEquals(1, tv.rows("watch_next_program").size());
    }
}
