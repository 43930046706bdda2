package com.torvonex.videoplayer.tv.leanbackplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import com.torvonex.videoplayer.tv.playback.view.CountdownNextEpisodeView;
import com.torvonex.videoplayer.tv.service.PlayNextService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ads.core2.AdSessionHolder;
import ads.core2.AppComponents;
import app.db.ContinueWatchDbUtils;
import app.model.PlayerController;
import app.model.PlayerManager;
import app.net.BackendRedirect;
import app.resource2.VideoResource;
import app.skip.ProgressTransportControlGlue;
import app.tracking.FromFactory;
import app.util3.AppInfo;
import app.tracking.PlaybackParams;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendServer;

/**
 * During an episode (the stand-in's e_harbour_1_1: intro 3-9 s, credits 24-30 s, the end of
 * its stream) "Skip intro" shows in the intro and seeks past it; in the credits the next-episode
 * countdown runs out and opens the next episode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = EpisodeSkipTest.HeldAudioTrack.class)
public class EpisodeSkipTest {
    /**
     * The player's audio track takes nothing (as a full one), so the stream stays where the test
     * seeks it (Robolectric's audio track would take the whole stream at once). A write that
     * waited instead held the player's thread, and when it came before the stream's length had
     * reached the player, the length never did.
     */
    @Implements(AudioTrack.class)
    public static class HeldAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_native_bytes(ByteBuffer audioData, int positionInBytes, int sizeInBytes, int format, boolean blocking) {
            return 0;
        }
    }

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = startPlayerBackend();
    }

    @After
    public void stopBackend() {
        stopPlayerBackend(server);
    }

    /**
     * The stand-in, the app pointed at it, a PlayerManager of this test's app, no
     * user and no saved progress (the user and continue-watch stores may outlive a test; closing a
     * player saves its position).
     */
    static BackendServer startPlayerBackend() throws Exception {
        AppInfo.clearUserData();
        ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        BackendServer server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        playersWithoutAds();
        return server;
    }

    private static AppComponents adSession;

    /**
     * A PlayerManager of this test's app (it watches the activities of the Application that made
     * it, see MoviePlaybackTest) and no video ads: with the ad session that an earlier test's start
     * built, a player waits for an ad tag naming that test's server. restoreAdSession puts the
     * session back.
     */
    public static void playersWithoutAds() {
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", new PlayerManager(RuntimeEnvironment.getApplication()));
        adSession = AdSessionHolder.getSession();
        AdSessionHolder.setSession(null);
    }

    public static void restoreAdSession() {
        AdSessionHolder.setSession(adSession);
    }

    static void stopPlayerBackend(BackendServer server) {
        restoreAdSession();
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
        AppInfo.clearUserData();
        ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
    }

    /** Plays the video as a card's OK does and waits until its stream's length is known. */
    static ActivityScenario<PlayerActivity> play(String id, ResourceType type) throws Exception {
        VideoResource video = new VideoResource();
        video.setId(id);
        video.setType(type);
        Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), video, null, true, false, false);
        FromFactory.putListInIntent(intent, new PlaybackParams().push(FromFactory.fromItem(video, 0)));
        // The animation clock's last reported time outlives each test while the clock starts again:
        // an animation started in a frame took an earlier test's time as its start, and the frames
        // moved the clock some 40 s on inside launch before the controls' row animation could end.
        ThreadLocal<?> animationClock = ReflectionHelpers.getStaticField(AnimationUtils.class, "sAnimationState");
        ReflectionHelpers.setField(animationClock.get(), "lastReportedTimeMillis", 0L);
        ActivityScenario<PlayerActivity> scenario = ActivityScenario.launch(intent);
        for (int i = 0; i < 100 && duration(scenario) <= 0; i++) LoginFlowTest.settle(100);
        return scenario;
    }

    static MxPlaybackFragment page(ActivityScenario<PlayerActivity> scenario) {
        MxPlaybackFragment[] page = new MxPlaybackFragment[1];
        scenario.onActivity(a -> page[0] = (MxPlaybackFragment) a.getSupportFragmentManager().findFragmentById(R.id.container));
        return page[0];
    }

    /** The stream's length as the screen's controls know it (what a pause saves the progress against). */
    static long duration(ActivityScenario<PlayerActivity> scenario) {
        ProgressTransportControlGlue controls = ReflectionHelpers.getField(page(scenario), "playerController");
        return controls == null ? 0 : controls.getDuration();
    }

    /**
     * The transport controls' seek, as the user's scrub on the timeline, again until the position
     * stands there (up to 5 s; a player still starting may go on from where it started).
     */
    static void seek(ActivityScenario<PlayerActivity> scenario, long positionMs) throws Exception {
        for (int i = 0; i < 10; i++) {
            ProgressTransportControlGlue controls = ReflectionHelpers.getField(page(scenario), "playerController");
            controls.seekTo(positionMs);
            LoginFlowTest.settle(500);
            long at = controls.getCurrentPosition();
            if (at >= positionMs - 500 && at < positionMs + 2000) return;
        }
    }

    /** What the screen's player stands at, for a failed check's message. */
    static String state(ActivityScenario<PlayerActivity> scenario) {
        MxPlaybackFragment page = page(scenario);
        PlayerController player = ReflectionHelpers.getField(page, "player");
        ProgressTransportControlGlue controls = ReflectionHelpers.getField(page, "playerController");
        return "position " + controls.getCurrentPosition() + " of " + controls.getDuration() + " (stream " + player.getExoPlayer().getDuration() + "), player state "
                + player.getExoPlayer().getPlaybackState() + ", ad " + player.getExoPlayer().isPlayingAd()
                + ", error " + player.getExoPlayer().getPlayerError()
                + ", intro ends " + controls.getVideo().getIntroEndTime();
    }

    /**
     * Runs the main looper until the screen shows what a progress tick brings (up to 3 s): the
     * ticks, the next episode's detail and the player's loading state come in on their own time.
     */
    public static void settleUntil(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 30 && !shown.getAsBoolean(); i++) LoginFlowTest.settle(100);
    }

    /** The screen's skip button that shows (the transport row holds one more under the same id). */
    private static TextView skipButton(View root) {
        ViewGroup screen = (ViewGroup) root;
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            if ((child.getId() == R.id.tv_skip_intro || child.getId() == R.id.tv_skip_credits) && child.getVisibility() == View.VISIBLE) {
                return (TextView) child;
            }
        }
        return null;
    }

    /** The end of a running show's latest episode starts PlayNextService with that episode. */
    @Test
    public void theEndOfAShowsLatestEpisodeStartsPlayNext() throws Exception {
        ActivityScenario<PlayerActivity> scenario = play("e_harbour_2_2", ResourceType.FeedType.TV_EPISODE);
        try {
            seek(scenario, duration(scenario) - 50);
            Intent[] started = new Intent[1];
            settleUntil(() -> {
                Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                while (next != null && !PlayNextService.class.getName().equals(next.getComponent().getClassName())) {
                    next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                }
                if (next != null) started[0] = next;
                return started[0] != null;
            });
            assertNotNull(state(scenario), started[0]);
            assertArrayEquals(new String[]{"e_harbour_2_2"}, started[0].getStringArrayExtra("video_ids"));
        } finally {
            scenario.close();
        }
    }

    @Test
    public void skipIntroShowsInTheIntroAndSeeksPastIt() throws Exception {
        ActivityScenario<PlayerActivity> scenario = play("e_harbour_1_1", ResourceType.FeedType.TV_EPISODE);
        try {
            assertEquals(null, skipButton(page(scenario).getView()));
            seek(scenario, 5000);
            settleUntil(() -> skipButton(page(scenario).getView()) != null);
            View root = page(scenario).getView();
            TextView skip = skipButton(root);
            assertNotNull(state(scenario), skip);
            assertEquals(root.getContext().getString(R.string.skip_intro), skip.getText().toString());
            skip.performClick();
            LoginFlowTest.settle(300);
            PlayerController player = ReflectionHelpers.getField(page(scenario), "player");
            assertTrue(player.getExoPlayer().getCurrentPosition() > 9000);
            assertEquals(View.GONE, skip.getVisibility());
        } finally {
            scenario.close();
        }
    }

    @Test
    public void countdownInTheCreditsOpensTheNextEpisode() throws Exception {
        ActivityScenario<PlayerActivity> scenario = play("e_harbour_1_1", ResourceType.FeedType.TV_EPISODE);
        try {
            seek(scenario, 25000);
            CountdownNextEpisodeView countdown = page(scenario).getView().findViewById(R.id.countdown_next_episode_layout);
            settleUntil(() -> countdown.getVisibility() == View.VISIBLE);
            assertEquals(state(scenario), View.VISIBLE, countdown.getVisibility());
            assertTrue(countdown.isCountingDown());
            String card = ((TextView) countdown.findViewById(R.id.episode)).getText().toString();
            assertTrue(card, card.matches("Episode \\d+:Salt and Rope"));
            ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
            Intent[] next = new Intent[1];
            scenario.onActivity(a -> next[0] = Shadows.shadowOf(a).getNextStartedActivity());
            assertEquals(PlayerActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals("e_harbour_1_2", ((VideoResource) next[0].getSerializableExtra("video")).getId());
        } finally {
            scenario.close();
        }
    }
}
