package detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.net.BackendRedirect;
import app.resource2.VideoResource;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendServer;

/**
 * Jobs 22 and 23: a movie opened on its detail page goes to PlayerActivity, which shows the detail
 * page with the title loaded from the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DetailPageTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
    }

    @Test
    public void movieDetailShowsItsTitle() throws Exception {
        VideoResource movie = new VideoResource();
        movie.setId("m_river");
        movie.setType(ResourceType.FeedType.MOVIE_VIDEO);
        Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), movie,
                "detail", false, false, false);
        try (ActivityScenario<PlayerActivity> scenario = ActivityScenario.launch(intent)) {
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            scenario.onActivity(activity -> {
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                assertTrue(page instanceof DetailFragment);
                TextView title = page.getView().findViewById(R.id.iv_title_name);
                assertEquals("River of Lanterns", title.getText().toString());
            });
        }
    }
}
