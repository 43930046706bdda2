/*
 * Each link becomes an ACTION_VIEW intent bound to the app's own package. The helper checks that
 * the manifest resolves it to DeepLinkActivity, runs that activity through setup, and returns the
 * intent it started. The single test feeds three links and checks which component each one reaches
 * and what extras it carries.
 */
package com.torvonex.videoplayer.tv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resource2.VideoResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

/**
 * An exampleplayer:// link goes through DeepLinkActivity to the player (movie), the detail
 * page (show) or the home screen (unknown type). Checked up to the intent it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /**
     * setPackage limits resolution to this app, so the resolve check proves that the manifest's
     * intent filter takes the scheme and host. The activity must already be finishing after setup,
     * because it only forwards. getNextStartedActivity gives null if nothing was started, which
     * makes the callers' getComponent throw.
     */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(DeepLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksOpenPlayerDetailOrHome() {
        // The movie travels as the serializable "video" extra; "deeplink" is read with a false
        // default, so a missing extra fails the check.
        Intent movie = open("exampleplayer://video/movie_film?type=movie_film&id=m1");
        assertEquals(PlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("video", movie.getStringExtra("targetPage"));
        assertEquals("m1", ((VideoResource) movie.getSerializableExtra("video")).getId());
        assertTrue(movie.getBooleanExtra("deeplink", false));

        // A show also reaches PlayerActivity, but on its detail page; its direct-play URL is built
        // from the link's type and id, e.g. tvshow_show and s1 give /v1/detail/tvshow_show/s1.
        Intent show = open("exampleplayer://tvshow/tvshow_show?type=tvshow_show&id=s1");
        assertEquals(PlayerActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("detail", show.getStringExtra("targetPage"));
        TvShow tvShow = (TvShow) show.getSerializableExtra("container");
        assertEquals("s1", tvShow.getId());
        assertTrue(tvShow.getDirectPlayUrl().contains("/v1/detail/tvshow_show/s1"));

        // Host and path match the movie link and only the type query differs, so an unknown type
        // alone sends the link home.
        Intent unknown = open("exampleplayer://video/movie_film?type=song&id=x");
        assertEquals(HomeActivity.class.getName(), unknown.getComponent().getClassName());
    }
}
