/*
 * Checks that an "A"-rated video holds back its player behind an adult-confirmation dialog on both
 * playback screens. Each test starts a stub backend before it and stops it after it through
 * NewPlayActivityTest's helpers, and a built player must carry that server's stream URL. answer
 * clicks a dialog button and waits for the dialog to close, while playbackScreen waits and then
 * fetches the playback fragment. The first test relies on the order of its three launches, because
 * the third expects the second's confirmation to be remembered.
 */
package com.torvonex.videoplayer.tv.leanbackplay;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static com.torvonex.videoplayer.tv.newplay.NewPlayActivityTest.dialogShowing;
import static com.torvonex.videoplayer.tv.newplay.NewPlayActivityTest.open;
import static com.torvonex.videoplayer.tv.newplay.NewPlayActivityTest.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.newplay.NewPlayActivity;
import com.torvonex.videoplayer.tv.newplay.NewPlayActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resource2.VideoResource;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendServer;

/**
 * A video rated "A" (m_signal) asks the viewer to confirm being an adult before the player
 * is built, on the playback screen (MxPlaybackFragment) and on the legacy screen (NewPlayActivity).
 * Confirming builds the player and is remembered; declining leaves without a player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AgeVerificationTest {
    /**
     * The stub backend for the current test, set in startBackend and handed to stopBackend.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = NewPlayActivityTest.startPlayerBackend();
    }

    @After
    public void stopBackend() {
        NewPlayActivityTest.stopPlayerBackend(server);
    }

    /**
     * Requires a showing dialog and leaves none. Idling the main looper runs what the click posted
     * before the dialog state is checked again.
     */
    private static void answer(int button) {
        assertTrue(dialogShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialogShowing());
    }

    /**
     * Waits via settle, then reads the fragment held in R.id.container. The one-slot array carries
     * it out of the onActivity lambda, which cannot assign a local variable.
     */
    private Fragment playbackScreen(ActivityScenario<PlayerActivity> scenario) throws InterruptedException {
        settle(2000);
        Fragment[] page = new Fragment[1];
        scenario.onActivity(a -> page[0] = a.getSupportFragmentManager().findFragmentById(R.id.container));
        return page[0];
    }

    @Test
    public void playbackScreenBuildsThePlayerOnlyAfterConfirmation() throws Exception {
        VideoResource movie = new VideoResource();
        movie.setId("m_signal");
        movie.setType(ResourceType.FeedType.MOVIE_VIDEO);
        Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), movie, "video", true, false, false);
        // Each scenario closes at the end of its try block, before the same intent is launched
        // again.
        try (ActivityScenario<PlayerActivity> declined = ActivityScenario.launch(intent)) {
            Fragment page = playbackScreen(declined);
            // No player exists while the dialog is still open.
            assertNull(MoviePlaybackTest.player(page));
            answer(AlertDialog.BUTTON_NEGATIVE);
            assertNull(MoviePlaybackTest.player(page));
            // Declining finishes the activity without ever building a player.
            assertTrue(page.requireActivity().isFinishing());
        }
        try (ActivityScenario<PlayerActivity> confirmed = ActivityScenario.launch(intent)) {
            Fragment page = playbackScreen(confirmed);
            answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals(stream(server, "movie_film", "m_signal"),
                    MoviePlaybackTest.player(page).getExoPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        }
        // Remembered: the next adult video plays at once.
        try (ActivityScenario<PlayerActivity> again = ActivityScenario.launch(intent)) {
            // No answer is needed here: with the second launch's confirmation remembered, the
            // player exists and no dialog shows.
            assertTrue(MoviePlaybackTest.player(playbackScreen(again)) != null && !dialogShowing());
        }
    }

    @Test
    public void legacyScreenBuildsThePlayerOnlyAfterConfirmation() throws Exception {
        // Deep link to the legacy screen for the same m_signal movie.
        String link = "tvapp://www.tvapp.example/detail/movie_film/m_signal/play_next,1";
        NewPlayActivity declined = open(link).get();
        // The player fragment stays detached while confirmation is pending.
        assertTrue(!declined.playerFragment.isAdded());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing() && !declined.playerFragment.isAdded());

        // The decline above left nothing remembered, so this launch asks again.
        NewPlayActivity confirmed = open(link).get();
        assertTrue(!confirmed.playerFragment.isAdded());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Gives the player fragment time to attach and become playable after the click.
        settle(500);
        assertTrue(confirmed.playerFragment.isAdded() && confirmed.playerFragment.isPlayable());
        // Entry 1 of the info list holds the stream URL served for m_signal.
        assertEquals(stream(server, "movie_film", "m_signal"), confirmed.getInfoList().get(1));
    }
}
