package com.torvonex.videoplayer.tv.playback.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.leanbackplay.EpisodeSkipTest;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneOffset;

import ads.sdk.AdController;
import app.db.ContinueWatchDbUtils;
import app.epg.DateTimeUtils;
import app.media.info.ApiUtil;
import app.net.BackendRedirect;
import app.subscription.groups.TimeProvider;
import app.util3.AppInfo;
import live.player.ProgramListView;
import liveplayer.ExoLivePlayerFragment;
import stubs.server.BackendServer;

/**
 * A live channel from the stand-in's channel list plays; its drawer shows the programme
 * guide (today, the next and the previous day, paged through nextUrl/lastUrl) and the qualities;
 * a programme picked in the guide plays as catch-up; the channel row under the player switches
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ExoLivePlayerActivityTest {
    private static final long DAY = 86_400_000L;
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        AppInfo.clearUserData();
        ReflectionHelpers.setStaticField(TimeProvider.class, "serverTimeMs", 0L); // the app finds the programme on air by this clock
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        // The process's ad session takes its config on the main looper once: before the session is set aside.
        for (int i = 0; i < 100 && AdController.get().getConfig() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        EpisodeSkipTest.playersWithoutAds();
    }

    @After
    public void stopBackend() {
        EpisodeSkipTest.restoreAdSession();
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
    }

    /** Opens the stand-in's first live channel as a card click does (the backend redirect is set). */
    public static ActivityController<ExoLivePlayerActivity> startFirstChannel() throws Exception {
        return startFirst("https://api.streamapp.example/v1/paging/live_channels/all");
    }

    /** Starts the first resource of a list the stand-in answers, as a card click does. */
    private static ActivityController<ExoLivePlayerActivity> startFirst(String listUrl) throws Exception {
        return start(listUrl, 0);
    }

    /** Starts the given resource of a list the stand-in answers, as a card click does. */
    private static ActivityController<ExoLivePlayerActivity> start(String listUrl, int index) throws Exception {
        JSONObject all = new JSONObject(ApiUtil.getString(listUrl));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ExoLivePlayerActivity.start(caller, OnlineResource.from(all.getJSONArray("resources").getJSONObject(index)), null, 0, false, "test");
        return open(shadowOf(caller).getNextStartedActivity());
    }

    private static ActivityController<ExoLivePlayerActivity> open(Intent intent) throws Exception {
        ActivityController<ExoLivePlayerActivity> controller = Robolectric.buildActivity(ExoLivePlayerActivity.class, intent).setup();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        return controller;
    }

    public static ExoLivePlayerFragment page(Activity live) {
        return (ExoLivePlayerFragment) ((ExoLivePlayerActivity) live).getSupportFragmentManager().findFragmentByTag("video");
    }

    public static void key(Activity live, int code) throws Exception {
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(live);
    }

    /** Half a second of the screen's frames: drawing runs the drawer's slide (computeScroll). */
    private static void frames(Activity live) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            LoginFlowTest.settle(50);
            live.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void click(Activity live, int id) throws Exception {
        page(live).getView().findViewById(id).performClick();
        frames(live);
    }

    private static String day(ProgramListView guide) {
        return ((TextView) guide.getChildAt(0)).getText().toString();
    }

    private static String dayLabel(long offset) {
        return DateTimeUtils.formatDayLabel(RuntimeEnvironment.getApplication(), System.currentTimeMillis() + offset);
    }

    private static String uri(ExoLivePlayerActivity live) {
        return page(live).getPlayer().getPlayInfoUri().getPath();
    }

    @Test
    public void channelPlaysWithGuideQualitiesAndChannelsAndAProgrammeSwitches() throws Exception {
        ActivityController<ExoLivePlayerActivity> channel = startFirstChannel();
        ExoLivePlayerActivity live = channel.get();
        ExoLivePlayerFragment page = page(live);
        assertEquals("/media/live_channel/c_news24.m3u8", uri(live));

        click(live, R.id.live_prog_list);
        assertTrue(page.isDrawerOpen());
        ProgramListView guide = page.getProgramListView();
        RecyclerView rows = (RecyclerView) guide.getChildAt(2);
        assertEquals(live.getString(R.string.today_string), day(guide));
        assertEquals(12, rows.getAdapter().getItemCount());
        key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(dayLabel(DAY), day(guide));
        key(live, KeyEvent.KEYCODE_DPAD_LEFT);
        key(live, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(dayLabel(-DAY), day(guide));
        key(live, KeyEvent.KEYCODE_BACK);
        assertFalse(page.isDrawerOpen());

        // MENU lists the tracks known by then, and the stream's tracks come in on their own time.
        EpisodeSkipTest.settleUntil(() -> !page.getPlayer().getTrackInfos().isEmpty());
        key(live, KeyEvent.KEYCODE_MENU);
        ListView qualities = page.getView().findViewById(R.id.qulity_list);
        EpisodeSkipTest.settleUntil(() -> qualities.getChildCount() > 0);
        assertEquals(live.getString(R.string.play_quality_auto), ((TextView) qualities.getChildAt(0)).getText().toString());
        key(live, KeyEvent.KEYCODE_BACK);

        // Yesterday's first programme, chosen in the guide, plays as catch-up, and its screen's
        // channel row switches to another channel.
        click(live, R.id.live_prog_list);
        key(live, KeyEvent.KEYCODE_DPAD_LEFT);
        rows.getChildAt(0).performClick();
        assertTrue(live.isFinishing());
        channel.pause().stop().destroy();
        long yesterday = LocalDate.now(ZoneOffset.ofHoursMinutes(5, 30)).toEpochDay() - 1;
        ExoLivePlayerActivity catchup = open(shadowOf(live).getNextStartedActivity()).get();
        assertEquals("/media/live_program/c_news24~" + yesterday + "~0.wav", uri(catchup));
        ViewGroup channels = page(catchup).getPlayer().bottomView.findViewById(R.id.card_recycler_view);
        assertEquals(3, channels.getChildCount());
        // A card taking focus (the row hands its focus on to a card) only selects it.
        channels.getChildAt(1).getOnFocusChangeListener().onFocusChange(channels.getChildAt(1), true);
        assertFalse(catchup.isFinishing());
        channels.getChildAt(1).performClick();
        assertEquals("c_cinema", ((OnlineResource) shadowOf(catchup).getNextStartedActivity().getSerializableExtra("video")).getId());
    }

    /** c_news24's programme (2 hours long) on air at an India time. */
    private static String newsOnAir(long indiaMs) {
        return "c_news24~" + Math.floorDiv(indiaMs, DAY) + "~" + Math.floorMod(indiaMs, DAY) / 7_200_000;
    }

    /**
     * A live channel streams HLS with dated segments: leaving it saves the position within the
     * programme on air (next to a programme's change the app may name either of the two).
     */
    @Test
    public void leavingALiveChannelSavesTheProgrammeOnAir() throws Exception {
        ActivityController<ExoLivePlayerActivity> channel = startFirstChannel();
        ExoLivePlayerActivity live = channel.get();
        EpisodeSkipTest.settleUntil(() -> page(live).getCurrentPosition() > 0);
        key(live, KeyEvent.KEYCODE_BACK);
        key(live, KeyEvent.KEYCODE_BACK);
        ContinueWatchDbUtils saved = ContinueWatchDbUtils.getInstance(RuntimeEnvironment.getApplication());
        long t = System.currentTimeMillis() + 19_800_000L;
        EpisodeSkipTest.settleUntil(() -> saved.getWatchAt(newsOnAir(t - 30_000)) + saved.getWatchAt(newsOnAir(t + 30_000)) > 0);
        long watchAt = Math.max(saved.getWatchAt(newsOnAir(t - 30_000)), saved.getWatchAt(newsOnAir(t + 30_000)));
        long off = Math.floorMod(t - watchAt, 7_200_000L);
        assertTrue(watchAt + " ms into the programme at " + t, watchAt > 0 && (off < 30_000 || off > 7_170_000));
        channel.pause().stop().destroy(); // the live stream would load on
    }

    /** A key from the remote: through the window, to the focused view first, as a TV delivers it. */
    private static void remote(Activity live, int code) throws Exception {
        Object window = live.getWindow().getDecorView().getViewRootImpl();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            ReflectionHelpers.callInstanceMethod(window, "dispatchInputEvent",
                    ReflectionHelpers.ClassParameter.from(InputEvent.class, new KeyEvent(action, code)));
        }
        frames(live);
    }

    /**
     * A channel without catch-up (the stand-in's second): its guide moved to the previous day with
     * the remote shows that day's programmes and keeps the focus on them (replacing the rows had
     * dropped it onto the first focusable view of the screen); OK on a past programme plays nothing.
     */
    @Test
    public void theGuideOfAChannelWithoutCatchUpShowsThePreviousDay() throws Exception {
        ActivityController<ExoLivePlayerActivity> channel = start("https://api.streamapp.example/v1/paging/live_channels/all", 1);
        channel.windowFocusChanged(true);
        ExoLivePlayerActivity live = channel.get();
        assertEquals("/media/live_channel/c_cinema.m3u8", uri(live));
        click(live, R.id.live_prog_list);
        ProgramListView guide = page(live).getProgramListView();
        remote(live, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(dayLabel(-DAY), day(guide));
        RecyclerView rows = (RecyclerView) guide.getChildAt(2);
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(rows.getChildAt(0), live.getWindow().getDecorView().findFocus());
        remote(live, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(live.isFinishing());
        assertNull(shadowOf(live).getNextStartedActivity());
        channel.pause().stop().destroy(); // the live stream would load on
    }

    /** A programme older than the channel's catch-up days has no stream: its toast shows and the screen ends. */
    @Test
    public void aProgrammeWithoutStreamIsNotAvailable() throws Exception {
        long old = LocalDate.now(ZoneOffset.ofHoursMinutes(5, 30)).toEpochDay() - 3;
        ExoLivePlayerActivity live = startFirst("https://api.streamapp.example/v1/channel/c_news24/programs?day=" + old).get();
        assertEquals(live.getString(R.string.content_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
    }
}
