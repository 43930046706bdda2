package com.torvonex.videoplayer.tv.leanbackplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.iab.omid.library.partner.adsession.AdSession;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import app.ads.AdStartTest;
import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.db.ContinueWatchDbUtils;
import app.model.PlayerController;
import app.model.PlayerManager;
import app.net.BackendRedirect;
import app.resource2.VideoResource;
import app.skip.ProgressTransportControlGlue;
import app.subscription.SubscriptionStore;
import app.subscription.refresh.SubscriptionStatusRefresher;
import app.util3.AppInfo;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendServer;

/**
 * A VOD with show_ad plays its pre-roll (the videoRoll tag's VMAP, read by the app's ads
 * SDK) before the content, the ad's tracking pixels reaching the stand-in; an ad-free subscriber's
 * item asks for no ads; a pre-roll with no ad goes on to the content; the VMAP's mid-roll plays
 * when the content reaches its cue. The roll's Open Measurement session starts and finishes
 * with the ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = VideoRollTest.ClockedAudioTrack.class)
public class VideoRollTest {
    /**
     * The audio plays no faster than the fake clock: ShadowAudioTrack takes every write at once
     * and reports it all played, so an ad passed between two of the ads player's 200 ms polls
     * (which move its tracking on by one quartile each). Here the playback head moves on with the
     * clock while the track plays, up to what was written.
     */
    @Implements(AudioTrack.class)
    public static class ClockedAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        private long playedMs, at;

        @Implementation
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            int rate = track.getSampleRate();
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) playedMs = Math.min(playedMs + now - at, super.getPlaybackHeadPosition() * 1000L / rate);
            at = now;
            return (int) (playedMs * rate / 1000);
        }

        @Implementation
        protected void play() {
            super.play();
            at = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void flush() {
            super.flush();
            playedMs = 0;
        }
    }

    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        AdStartTest.resetAdSession();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        AdStartTest.resetAdSession();
    }

    @Before
    public void freshPlayerManager() {
        // no progress saved by an earlier play (m_river resumed from it opened without its roll: no adsId)
        ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", new PlayerManager(RuntimeEnvironment.getApplication()));
    }

    @After
    public void reset() throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/ads/roll");
        AppInfo.clearUserData();
        SubscriptionStore.INSTANCE.clearSubscription();
    }

    /** The stand-in's pixel hits once they hold the text awaited (the pings go out on threads of their own; up to 5 s). */
    private static String pixels(String awaited) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; ; LoginFlowTest.settle(100)) {
            try (InputStream in = new URL(server.baseUrl() + "/stub/pixels").openStream()) {
                String pixels = new Scanner(in).useDelimiter("\\A").next();
                if (pixels.contains(awaited) || System.currentTimeMillis() > end) return pixels;
            }
        }
    }

    /**
     * Opens the movie and returns its player's first period once the content plays (up to 20 s);
     * skip: clicks the ad's skip button once it may be used.
     */
    private static Timeline.Period play(String id, boolean skip) throws Exception {
        return play(MoviePlaybackTest.movieIntent(id), skip, 0, 500);
    }

    /** As play(id, skip) for the intent's video; once the content plays, the controls seek it to seekMs (if set) and it plays past contentMs. */
    private static Timeline.Period play(Intent intent, boolean skip, long seekMs, long contentMs) throws Exception {
        SimpleExoPlayer[] exo = new SimpleExoPlayer[1];
        // The screens' frames do not move the fake clock on (an unpaused Choreographer adds a
        // frame's time to it for each frame asked for). It is paused from the screen's resume on:
        // launch idles with it unpaused, and the controls row's animation took an earlier test's
        // animation clock time as its start (see EpisodeSkipTest.play) and asked for frame after
        // frame until the clock stood 30-240 s on: the pre-roll passed inside launch.
        long[] seek = {seekMs};
        ActivityLifecycleCallback pauseFrames = (activity, stage) -> {
            if (stage == Stage.RESUMED) new Handler(Looper.getMainLooper()).post(() -> ShadowChoreographer.setPaused(true));
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(pauseFrames);
        ActivityScenario<PlayerActivity> launched;
        try {
            launched = ActivityScenario.launch(intent);
        } finally {
            ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(pauseFrames);
        }
        try (ActivityScenario<PlayerActivity> scenario = launched) {
            try {
                for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                    // the main looper's clock runs no faster than the network the ads come over
                    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    scenario.onActivity(activity -> {
                        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                        PlayerController player = page instanceof MxPlaybackFragment ? MoviePlaybackTest.player(page) : null;
                        exo[0] = player == null ? null : player.getExoPlayer();
                        View skipAd = activity.findViewById(R.id.skipButton);
                        if (skip && skipAd != null && skipAd.isShown() && skipAd.isEnabled()) skipAd.performClick();
                        if (seek[0] > 0 && exo[0] != null && !exo[0].isPlayingAd() && exo[0].getContentPosition() > 500) {
                            ((ProgressTransportControlGlue) ReflectionHelpers.getField(page, "playerController")).seekTo(seek[0]);
                            seek[0] = 0;
                        }
                    });
                    if (seek[0] == 0 && exo[0] != null && !exo[0].isPlayingAd() && exo[0].getContentPosition() > contentMs) break;
                }
            } finally {
                ShadowChoreographer.setPaused(false);
            }
            String at = exo[0].getPlaybackState() + " ad " + exo[0].getCurrentAdGroupIndex() + " pos " + exo[0].getCurrentPosition() + " c " + exo[0].getContentPosition() + " " + ReflectionHelpers.getField(exo[0].getCurrentTimeline().getPeriod(0, new Timeline.Period()), "adPlaybackState");
            assertFalse(at, exo[0].isPlayingAd());
            assertTrue(at, exo[0].getContentPosition() > contentMs);
            return exo[0].getCurrentTimeline().getPeriod(0, new Timeline.Period());
        }
    }

    @Test
    public void preRollPlaysThenTheContent() throws Exception {
        int sessions = AdSession.getSessions().size();
        Timeline.Period period = play("m_river", false);
        // the VMAP's pre-roll (played) and its mid-roll half way into the movie
        assertEquals(2, period.getAdGroupCount());
        assertTrue(period.hasPlayedAdGroup(0));
        assertEquals(2700_000_000L, period.getAdGroupTimeUs(1));
        String pixels = pixels("\"event\":\"complete\"") + " " + ReflectionHelpers.getField(period, "adPlaybackState") + " server " + server.baseUrl();
        for (String event : new String[]{"impression", "start", "firstQuartile", "midpoint", "complete"}) {
            assertTrue(pixels, pixels.contains("\"ad\":\"ad_tea\",\"event\":\"" + event + "\""));
        }
        // The roll's header bid joined the tag's cust_params (the impression carries the tag's query)
        assertTrue(pixels, pixels.contains("pwtsid%3Dp77-roll"));
        // The roll's Open Measurement session (the ad config's OM SDK) started and finished with the ad
        assertTrue(AdSession.getSessions().size() > sessions);
        AdSession roll = AdSession.getSessions().get(sessions);
        // the ad's end reaches the session from the trackers' thread through the main looper
        for (long end = System.currentTimeMillis() + 5000; !roll.isFinished() && System.currentTimeMillis() < end; ) LoginFlowTest.settle(100);
        assertTrue(roll.isStarted() && roll.isFinished());
    }

    /** Logs user u9 in and gives them the stand-in's ad-free subscription, refreshed into the app's store. */
    public static void subscribeAdFree(BackendServer server) throws Exception {
        JSONObject code = new JSONObject(ApiUtil.getString("https://api.tvapp.example/v1/tv/login/code"));
        LoginFlowTest.stub(server, "POST", "/stub/confirm?userId=u9&code=" + code.getString("code"));
        AppUserManager.instance.saveProfile(new JSONObject(ApiUtil.getString(
                "https://api.tvapp.example/v1/tv/login/status?token=" + code.getString("token"))), true);
        LoginFlowTest.stub(server, "POST", "/stub/subscription?userId=u9&group=grp_adfree");
        new SubscriptionStatusRefresher().refresh();
        LoginFlowTest.settle(1500);
    }

    @Test
    public void adFreeSubscriberGetsNoAdRequest() throws Exception {
        subscribeAdFree(server);
        AppInfo.setAdultConfirmed(true);
        assertNull(play("m_signal", false).getAdsId());
    }

    @Test
    public void skipButtonEndsThePreRoll() throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/ads/roll?preroll=ad_shoes");
        Timeline.Period period = play("m_river", true);
        AdPlaybackState ads = ReflectionHelpers.getField(period, "adPlaybackState");
        assertEquals(AdPlaybackState.AD_STATE_SKIPPED, ads.adGroups[0].states[0]);
        String pixels = pixels("\"ad\":\"ad_shoes\",\"event\":\"skip\"");
        assertTrue(pixels, pixels.contains("\"ad\":\"ad_shoes\",\"event\":\"skip\""));
    }

    @Test
    public void midRollPlaysAtItsCue() throws Exception {
        // the episode's media lasts 30 s; its VMAP's mid-roll stands at 20 s
        LoginFlowTest.stub(server, "POST", "/stub/ads/roll?mid=20");
        VideoResource episode = new VideoResource();
        episode.setId("e_harbour_1_1");
        episode.setType(ResourceType.FeedType.TV_EPISODE);
        Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), episode, null, true, false, false);
        Timeline.Period period = play(intent, false, 19000, 21000);
        assertTrue(ReflectionHelpers.getField(period, "adPlaybackState").toString(), period.hasPlayedAdGroup(1));
        String pixels = pixels("\"ad\":\"ad_shoes\",\"event\":\"complete\"");
        assertTrue(pixels, pixels.contains("\"ad\":\"ad_shoes\",\"event\":\"complete\""));
    }

    @Test
    public void emptyPreRollGoesToTheContent() throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/ads/roll?preroll=ad_none");
        String before = pixels("");
        Timeline.Period period = play("m_river", false);
        assertNotNull(period.getAdsId());
        assertEquals(before, pixels(""));
    }

    @Test
    public void vastErrorSendsItsErrorPixelThenTheContent() throws Exception {
        // its ad says 30 s, its media lasts 2 s
        LoginFlowTest.stub(server, "POST", "/stub/ads/roll?preroll=ad_clock");
        play("m_river", false);
        String pixels = pixels("\"ad\":\"ad_clock\",\"event\":\"error\"");
        assertTrue(pixels, pixels.contains("\"ad\":\"ad_clock\",\"event\":\"error\""));
    }
}
