/*
 * Checks the home-screen channel job against a local backend server and FakeTvProvider registered
 * under the TV authority. Each test starts its own server and points BackendRedirect.PROPERTY at
 * it, then clears the property afterwards. The job fills three channels whose programme titles
 * must equal the server's lists; removing a programme through HomeScreenReceiver deletes its row
 * and is reported to the server; a second job run must then match the shortened lists. waitFor
 * polls the looper because the job and the receiver finish their work asynchronously.
 */
package com.torvonex.videoplayer.tv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.tv.TvContract;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.receivers.HomeScreenReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import app.media.info.ApiUtil;
import app.net.BackendRedirect;
import stubs.server.BackendServer;

/**
 * The scheduled job creates the three channels and fills them with preview programmes of
 * the stand-in's home-screen lists; the launcher's "remove" broadcast deletes the programme and
 * tells the server, which then leaves the item out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class UpdateChannelJobServiceTest {
    private BackendServer server;
    private FakeTvProvider tv;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        // Registers the in-memory provider under TvContract.AUTHORITY so the app's TV provider
        // calls land in it and can be inspected through tv.
        tv = Robolectric.setupContentProvider(FakeTvProvider.class, TvContract.AUTHORITY);
    }

    @After
    public void stop() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
    }

    private Set<String> serverNames(String query) throws Exception {
        // Asked with the app's own headers: the stand-in keeps removals per device.
        Set<String> names = new TreeSet<>();
        // Reads the names in the first resource's nested list; a TreeSet makes the comparison
        // ignore order and collapse duplicates.
        for (JsonElement e : JsonParser.parseString(ApiUtil.getString("https://api.tvhome.example/v1/tv/homescreen/channels" + query))
                .getAsJsonObject().getAsJsonArray("resources").get(0).getAsJsonObject().getAsJsonArray("resources")) {
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /**
     * Titles of the preview programmes linked to one channel id, sorted for comparison with
     * serverNames.
     */
    private Set<String> titles(long channelId) {
        Set<String> titles = new TreeSet<>();
        for (ContentValues p : tv.rows("preview_program")) {
            if (p.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channelId) {
                titles.add(p.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
            }
        }
        return titles;
    }

    /**
     * Up to 200 rounds, each advancing the main looper by 50 ms and sleeping 25 ms; it returns
     * quietly on timeout, leaving the following assertions to fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    private void assertChannelsAsTheServerGivesThem() throws Exception {
        assertEquals(3, tv.rows("channel").size());
        // Queries are paired with channel rows by position, so the channels must have been
        // inserted in this order: the full list, then movies, then shows.
        String[] queries = {"", "?type=movie_film", "?type=tvshow_show"};
        for (int i = 0; i < 3; i++) {
            assertEquals(serverNames(queries[i]), titles(tv.rows("channel").get(i).getAsLong("_id")));
        }
    }

    @Test
    public void jobFillsThreeChannelsAndRemovingAProgramTellsTheServer() throws Exception {
        UpdateChannelJobService job = Robolectric.setupService(UpdateChannelJobService.class);
        // onStartJob returning true means the job keeps working after it returns.
        assertTrue(job.onStartJob(null));
        // Waits for all three channels and for the last one to hold programmes as well.
        waitFor(() -> tv.rows("channel").size() == 3 && !titles(tv.rows("channel").get(2).getAsLong("_id")).isEmpty());
        assertChannelsAsTheServerGivesThem();
        // Each channel's logo (its app link, as the launcher parses it) opens the app's home.
        for (ContentValues channel : tv.rows("channel")) {
            // Parsed with the intent URI scheme, as the launcher reads the app link, then resolved
            // to check it targets HomeActivity.
            Intent link = Intent.parseUri(channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI), Intent.URI_INTENT_SCHEME);
            assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        }

        ContentValues program = tv.rows("preview_program").get(0);
        String title = program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE);
        Application app = RuntimeEnvironment.getApplication();
        // Delivers the broadcast sent when a preview programme is removed from the home screen,
        // carrying the programme's _id.
        new HomeScreenReceiver().onReceive(app, new Intent(TvContract.ACTION_PREVIEW_PROGRAM_BROWSABLE_DISABLED)
                .putExtra(TvContract.EXTRA_PREVIEW_PROGRAM_ID, program.getAsLong("_id")));
        // contains compares ContentValues by their values, so this waits until no row equal to the
        // removed one remains.
        waitFor(() -> !tv.rows("preview_program").contains(program));
        assertFalse(tv.rows("preview_program").contains(program));
        // Asked with the app's headers, the server now leaves the removed title out for this
        // device.
        assertFalse(serverNames("").contains(title));

        // The next scheduled run refreshes each channel from its own list, without the removed item.
        UpdateChannelJobService next = Robolectric.setupService(UpdateChannelJobService.class);
        assertTrue(next.onStartJob(null));
        // Waits until the job reports itself finished, so every channel has been refreshed before
        // comparing.
        waitFor(() -> Shadows.shadowOf(next).getIsJobFinished());
        // The server's lists now lack the removed title, so matching them shows the refresh left
        // it out too.
        assertChannelsAsTheServerGivesThem();
    }
}
