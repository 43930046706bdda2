package com.torvonex.videoplayer.tv.homev2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Row;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.db.ContinueWatchDbUtils;
import app.media.info.ApiUtil;
import app.model.PlayerManager;
import app.playback.ContinueWatchRecorder;
import app.subscription.groups.TimeProvider;
import app.util3.AppInfo;
import org.json.JSONObject;
import com.torvonex.videoplayer.tv.leanbackplay.EpisodeSkipTest;

import stubs.server.BackendServer;
import stubs.server.BackendTest;

/**
 * On the launcher's home tab: the stand-in's rows and banner show, the banner turns
 * its pages, a card resting in focus plays its trailer muted, OK on a card or a banner opens the
 * player's detail page or the live player (offline: a toast); a tab whose request fails shows the
 * error view, whose Retry loads the tab, and moving down pages in its further rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeTabPageTest extends BackendTest {
    @Before
    public void prepare() throws Exception {
        // Trailer players are bound through the PlayerManager of this test's Application.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", new PlayerManager(RuntimeEnvironment.getApplication()));
    }

    private static HomeActivity launch(ActivityScenario<HomeActivity>[] holder) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        holder[0] = ActivityScenario.launch(intent);
        LoginFlowTest.settle(3000);
        HomeActivity[] home = new HomeActivity[1];
        holder[0].onActivity(a -> home[0] = a);
        return home[0];
    }

    private static MxBrowseFragment browse(HomeActivity activity) {
        return (MxBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browse_container);
    }

    private static String idOf(Intent intent) {
        return ((OnlineResource) intent.getSerializableExtra("video")).getId();
    }

    @Test
    public void homeShowsRowsAndBannerPlaysTrailerAndOpensCards() throws Exception {
        Semaphore audio = new Semaphore(0);
        ShadowAudioTrack.OnAudioDataWrittenListener gate = (track, data, format) -> audio.acquireUninterruptibly();
        ShadowAudioTrack.addAudioDataListener(gate);
        // Not the first launch, and a movie watched before: the home tab starts with the continue-watching row.
        Object firstLaunch = ReflectionHelpers.getStaticField(AppInfo.class, "firstLaunch$delegate");
        Object wasFirst = ReflectionHelpers.getField(firstLaunch, "_value");
        ReflectionHelpers.setField(firstLaunch, "_value", false);
        ContinueWatchRecorder.saveContinueWatch(OnlineResource.from(new JSONObject(
                ApiUtil.getString("https://api.example/v1/card/home_new")).getJSONArray("resources").getJSONObject(3)), 600000, 60000, null);
        @SuppressWarnings("unchecked") ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity activity = launch(scenario);
        try {
            HomeFragmentV2 home = (HomeFragmentV2) browse(activity).getMainFragment();
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < home.rowsAdapter.size(); i++) {
                rows.add(((Row) home.rowsAdapter.get(i)).getHeaderItem().getName());
            }
            assertEquals(Arrays.asList("Continue watching", "New Movies", "Popular Shows", "Live TV"), rows);
            assertEquals(4, home.banner.getAdapter().getItemCount());
            // The focused continue-watching card tells the minutes left of it.
            assertEquals("9 min left", ((TextView) home.getView().findViewById(R.id.tv_vedio_detail)).getText().toString());

            RecyclerView row = home.containerList.getChildAt(1).findViewById(R.id.row_content);
            row.getChildAt(0).performClick();
            Intent card = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), card.getComponent().getClassName());
            assertEquals("detail", card.getStringExtra("targetPage"));
            assertEquals("m_orbit", idOf(card));

            home.banner.getAdapter().findHolderByPosition(0).getItemView().findViewById(R.id.ll_playfull).performClick();
            Intent banner = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), banner.getComponent().getClassName());
            assertEquals("m_signal", idOf(banner));

            // A live channel card opens the live player from its start; offline it only says so.
            home.containerList.setSelectedPosition(3);
            LoginFlowTest.settle(300);
            RecyclerView channels = home.containerList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.row_content);
            channels.getChildAt(0).performClick();
            Intent channel = shadowOf(activity).getNextStartedActivity();
            assertEquals(ExoLivePlayerActivity.class.getName(), channel.getComponent().getClassName());
            assertEquals("c_news24", idOf(channel));
            assertEquals("card", channel.getStringExtra("source"));
            assertEquals(0L, channel.getLongExtra("watchAt", -1));
            ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            channels.getChildAt(0).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(R.string.play_network_error), ShadowToast.getTextOfLatestToast());
            shadowOf(network).setActiveNetworkInfo(online);

            // A show card resting in focus: its trailer from /v1/trailer is queued for the header's player.
            home.containerList.setSelectedPosition(2);
            TrailerFragment trailer = (TrailerFragment) home.getChildFragmentManager().findFragmentByTag("TrailerFragment");
            LoginFlowTest.settle(2500);
            TrailerState.TrailerLoaded loaded = (TrailerState.TrailerLoaded) trailer.viewModel.getTrailerFlow().getReplayCache().get(0);
            assertEquals(server.baseUrl() + "/media/trailer/s_harbour.wav", loaded.getQueue().peek().playInfoList().get(0).getUri());
            // It plays in the header's player (its audio held at the first write, so the tone does not end first).
            EpisodeSkipTest.settleUntil(() -> trailer.getPlayer() != null && trailer.getPlayer().getExoPlayer().isPlaying());
            assertEquals(1, trailer.playerContainer.getChildCount());
            assertEquals(0f, trailer.getPlayer().getExoPlayer().getVolume(), 0f);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(gate);
            audio.release(1 << 20);
            scenario[0].close();
            ReflectionHelpers.setField(firstLaunch, "_value", wasFirst);
            ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        }
    }

    @Test
    public void bannerTurnsItsPagesAndOkOpensItsLiveChannel() throws Exception {
        @SuppressWarnings("unchecked") ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity activity = launch(scenario);
        try {
            HomeFragmentV2 home = (HomeFragmentV2) browse(activity).getMainFragment();
            // Focus enters the page (its rows) and moves up as the D-pad's UP does: the banner opens with the focus.
            home.getView().requestFocus();
            activity.getWindow().getDecorView().findFocus().focusSearch(View.FOCUS_UP).requestFocus(View.FOCUS_UP);
            assertTrue(home.banner.hasFocus());
            // Once open, the banner stands at its height: its page's title and play button lie inside it.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View page = home.banner.getAdapter().findHolderByPosition(0).getItemView();
            Rect play = new Rect();
            page.findViewById(R.id.ll_playfull).getDrawingRect(play);
            home.banner.offsetDescendantRectToMyCoords(page.findViewById(R.id.ll_playfull), play);
            assertTrue(play + " in a banner " + home.banner.getHeight() + " px high", play.top > 0 && play.bottom <= home.banner.getHeight());
            // It turns its page by itself (every 8 s, or once a page's trailer ended).
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertTrue(home.banner.getMViewPager().getCurrentItem() > 0);
            // OK on its second page, a live channel, opens the live player.
            home.banner.getAdapter().findHolderByPosition(1).getItemView().findViewById(R.id.ll_playfull).performClick();
            Intent live = shadowOf(activity).getNextStartedActivity();
            assertEquals(ExoLivePlayerActivity.class.getName(), live.getComponent().getClassName());
            assertEquals("c_news24", idOf(live));
            assertEquals("banner", live.getStringExtra("source"));
        } finally {
            scenario[0].close();
        }
    }

    @Test
    public void failedTabRequestShowsRetryAndScrollingPagesInRows() throws Exception {
        @SuppressWarnings("unchecked") ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity activity = launch(scenario);
        try {
            server.stop();
            browse(activity).getHeadersSupportFragment().getVerticalGridView().setSelectedPosition(3);
            LoginFlowTest.settle(1500);
            HomeFragmentV2 movies = (HomeFragmentV2) browse(activity).getMainFragment();
            assertEquals(View.VISIBLE, movies.errorView.getVisibility());
            assertEquals("Something went wrong. Please try again.",
                    ((TextView) movies.errorView.findViewById(R.id.empty_bg_subtitle)).getText().toString());
            TextView retry = movies.errorView.findViewById(R.id.empty_bg_btLeft);
            assertEquals("Retry", retry.getText().toString());

            // The backend is back: Retry loads the tab's rows.
            server = BackendServer.start(server.port());
            retry.performClick();
            LoginFlowTest.settle(1500);
            assertEquals(View.GONE, movies.errorView.getVisibility());
            assertEquals(4, movies.rowsAdapter.size());

            // Moving down to the last rows loads the tab's next page through its nextUrl.
            movies.containerList.setSelectedPosition(2);
            EpisodeSkipTest.settleUntil(() -> movies.rowsAdapter.size() == 5);
            assertEquals("English Movies", ((Row) movies.rowsAdapter.get(4)).getHeaderItem().getName());
        } finally {
            scenario[0].close();
        }
    }

    /**
     * Back from a live channel opened from the Live TV row, the home (started
     * again before the live screen stops and saves the channel) shows it in continue watching.
     */
    @Test
    public void backFromALiveChannelShowsItInContinueWatching() throws Exception {
        // Nothing watched yet (an earlier test's record may be left in the database), the programme on air by this test's clock.
        ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        ReflectionHelpers.setStaticField(TimeProvider.class, "serverTimeMs", 0L);
        @SuppressWarnings("unchecked") ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity activity = launch(scenario);
        try {
            HomeFragmentV2 home = (HomeFragmentV2) browse(activity).getMainFragment();
            home.containerList.setSelectedPosition(2);
            LoginFlowTest.settle(300);
            ((RecyclerView) home.containerList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.row_content)).getChildAt(0).performClick();
            scenario[0].moveToState(Lifecycle.State.CREATED);
            ActivityController<ExoLivePlayerActivity> live = Robolectric.buildActivity(ExoLivePlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            // Watched a while: the position and the stream's length (which the save needs) are known.
            EpisodeSkipTest.settleUntil(() -> ExoLivePlayerActivityTest.page(live.get()) != null
                    && ExoLivePlayerActivityTest.page(live.get()).getCurrentPosition() > 0
                    && ExoLivePlayerActivityTest.page(live.get()).getPlayer().getDuration() > 0);
            // BACK until the live screen leaves (the controls close first), then as Android runs it: the live screen
            // pauses, the home starts and resumes, then the live screen stops.
            for (int i = 0; i < 4 && !live.get().isFinishing(); i++) {
                ExoLivePlayerActivityTest.key(live.get(), KeyEvent.KEYCODE_BACK);
                LoginFlowTest.settle(300);
            }
            assertTrue(live.get().isFinishing());
            live.pause();
            scenario[0].moveToState(Lifecycle.State.RESUMED);
            LoginFlowTest.settle(300);
            live.stop();
            LoginFlowTest.settle(1000); // the stop saves on another thread, which reads the player that destroy releases
            live.destroy();
            home = (HomeFragmentV2) browse(activity).getMainFragment();
            assertEquals("Continue watching", ((Row) home.rowsAdapter.get(0)).getHeaderItem().getName());
            assertEquals("c_news24", ((OnlineResource) ((ListRow) home.rowsAdapter.get(0)).getAdapter().get(0)).getId().split("~")[0]);
            // The app goes to the background and comes back (the guest's subscription status is asked again): the row stays.
            scenario[0].moveToState(Lifecycle.State.CREATED);
            scenario[0].moveToState(Lifecycle.State.RESUMED);
            LoginFlowTest.settle(1000);
            home = (HomeFragmentV2) browse(activity).getMainFragment();
            assertEquals("Continue watching", ((Row) home.rowsAdapter.get(0)).getHeaderItem().getName());
        } finally {
            scenario[0].close();
            ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        }
    }
}
