package com.torvonex.videoplayer.tv.playback.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media.info.ApiUtil;
import app.net.BackendRedirect;
import stubs.server.BackendServer;

/**
 * Job 33: a live channel from the stand-in's channel list opens ExoLivePlayerActivity, which loads
 * the channel's detail and programme guide and shows its player fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ExoLivePlayerActivityTest {

    /** Opens the stand-in's first live channel as a card click does (the backend redirect is set). */
    public static ExoLivePlayerActivity openFirstChannel() throws Exception {
        JSONObject all = new JSONObject(ApiUtil.getString("https://api.streamapp.example/v1/paging/live_channels/all"));
        OnlineResource channel = OnlineResource.from(all.getJSONArray("resources").getJSONObject(0));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ExoLivePlayerActivity.start(caller, channel, null, 0, false, "test");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<ExoLivePlayerActivity> controller = Robolectric.buildActivity(ExoLivePlayerActivity.class, intent).setup();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        return controller.get();
    }

    @Test
    public void channelOpensThePlayerWithItsGuide() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        try {
            ExoLivePlayerActivity activity = openFirstChannel();
            assertFalse(activity.isFinishing());
            Fragment player = activity.getSupportFragmentManager().findFragmentByTag("video");
            assertNotNull(player);
        } finally {
            server.stop();
            System.clearProperty(BackendRedirect.PROPERTY);
        }
    }
}
