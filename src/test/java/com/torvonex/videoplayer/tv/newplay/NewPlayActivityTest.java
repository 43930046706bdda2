package com.torvonex.videoplayer.tv.newplay;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.db.ContinueWatchDbUtils;
import com.torvonex.videoplayer.tv.ad.AdState;
import app.model.PlayerManager;
import app.net.BackendRedirect;
import app.util3.AppInfo;
import com.torvonex.videoplayer.tv.home.view.TrailerView;
import channeldata.ChannelIds;
import stubs.server.BackendServer;

/**
 * The links that open the legacy screen (the TV launcher's history entry, a home-screen
 * channel program) reach NewPlayActivity, which plays the movie or shows the show's detail page
 * and plays its episode from Play, all from the backend's data. A "tpdeeplink" launch
 * ends the app when the screen goes, and back on a deep link's detail page leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NewPlayActivityTest {
    /** The screens a test opened; closed after it, so no player of theirs plays into the next test. */
    private static final List<ActivityController<NewPlayActivity>> opened = new ArrayList<>();
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = startPlayerBackend();
    }

    @After
    public void stopBackend() {
        stopPlayerBackend(server);
        ShadowProcess.clearKilledProcesses();
    }

    /** The backend stand-in for a player test, with no adult confirmation stored yet. */
    public static BackendServer startPlayerBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        // As MoviePlaybackTest: the process-wide PlayerManager must watch this test's application.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", new PlayerManager(RuntimeEnvironment.getApplication()));
        AppInfo.getPreferences(RuntimeEnvironment.getApplication());
        AppInfo.setAdultConfirmed(false);
        // A home or watchlist trailer an earlier test left playing would hold back the detail autoplay.
        TrailerView.isTrailerPlaying = false;
        AdState.isAdPlaying = false;
        // Nor does a show an earlier test saved progress on resume its episode instead.
        ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        return server;
    }

    public static void stopPlayerBackend(BackendServer server) {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
        for (ActivityController<NewPlayActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
        AppInfo.setAdultConfirmed(false);
    }

    /**
     * Opens a link the way the launcher does (the manifest must route it to NewPlayActivity) and
     * waits for its content (or the age check) without moving the clock, so the detail page's 5 s
     * autoplay waits.
     */
    public static ActivityController<NewPlayActivity> open(String link) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(NewPlayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        ActivityController<NewPlayActivity> controller = Robolectric.buildActivity(NewPlayActivity.class, view).setup();
        opened.add(controller);
        for (long end = System.currentTimeMillis() + 5000; controller.get().detailFragment == null && !controller.get().isFinishing()
                && !dialogShowing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        return controller;
    }

    public static boolean dialogShowing() {
        return ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing();
    }

    public static String stream(BackendServer server, String type, String id) {
        return server.baseUrl() + "/media/" + type + "/" + id + ".wav";
    }

    @Test
    public void launcherHistoryPlaysTheMovieAndAChannelProgramShowsTheShowThenPlaysIt() throws Exception {
        NewPlayActivity movie = open("mxtv://www.player.example/playpage/movie_film/m_river").get();
        settle(1000);
        assertTrue(movie.playerFragment.isAdded() && !movie.playerFragment.isHidden());
        assertEquals("River of Lanterns", movie.getInfoList().get(0));
        assertEquals(stream(server, "movie_film", "m_river"), movie.getInfoList().get(1));
        // At the end of the two-second stream the screen goes back to the movie's detail page.
        for (long end = System.currentTimeMillis() + 10000; !movie.showingDetail && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertTrue(movie.showingDetail && movie.detailFragment.isVisible());

        NewPlayActivity show = open(ChannelIds.buildUri("Show Recommended", "tvshow_show", "s_harbour", null).toString()).get();
        assertTrue(show.showingDetail && show.playerFragment.isHidden());
        assertEquals("Harbour Lights", ((TextView) ((ViewGroup) show.detailFragment.getView()).getChildAt(0)).getText());
        assertFalse(show.playerFragment.isPlayable());
        // Five seconds on the detail page start the show's video. Its audio is held at the first
        // write: the stand-in's tone would otherwise play out faster than the clock, and its end
        // shows the detail again.
        Semaphore audio = new Semaphore(0);
        ShadowAudioTrack.OnAudioDataWrittenListener gate = (track, data, format) -> audio.acquireUninterruptibly();
        ShadowAudioTrack.addAudioDataListener(gate);
        try {
            ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
            assertFalse(show.showingDetail);
            assertTrue(show.playerFragment.isPlayable() && !show.playerFragment.isHidden());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(gate);
            audio.release(1 << 20);
        }
        assertEquals(stream(server, "tvshow_episode", "e_harbour_1_1"), show.getInfoList().get(1));
    }

    @Test
    public void tpDeepLinkEndsTheAppAndBackOnADeepLinkDetailLeavesIt() throws Exception {
        ActivityController<NewPlayActivity> show = open("tvapp://www.tvapp.example/detail/tvshow_show/s_harbour/play_next,1");
        show.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(show.get().isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        show.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();

        Intent tp = new Intent(Intent.ACTION_VIEW, Uri.parse("tvapp://www.tvapp.example/detail/movie_film/m_river/x"))
                .putExtra("source", "tpdeeplink");
        ActivityController<NewPlayActivity> movie = Robolectric.buildActivity(NewPlayActivity.class, tp).setup();
        settle(1500);
        movie.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
