/*
 * Drives the directive receiver through real broadcasts under Robolectric and checks both the
 * reply it sends and the activity it starts. deliver() attaches a reply PendingIntent, broadcasts
 * the directive to the app's own package, runs the main looper so the receiver handles it, and
 * returns the newest recorded broadcast as the reply. The first test points backend calls at a
 * local BackendServer through a system property for its whole run. Between steps it drains the
 * application's started-activity queue, so each getNextStartedActivity call sees only starts
 * caused by the step just taken. The second test calls the capabilities receiver directly.
 */
package com.torvonex.videoplayer.tv.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;

import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.net.BackendRedirect;
import stubs.server.BackendServer;

/**
 * The VSK agent's directives, delivered as the manifest registers the receiver, open
 * HomeActivity with the search text (only its results show) or the item, and the response intent
 * reports the status; the Amazon receiver names HomeActivity in its capabilities broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaDirectiveReceiverTest {
    /**
     * Action the directive broadcast carries; deliver() also sets the package, so only this app's
     * receivers get it.
     */
    private static final String ACTION = "com.amazon.alexa.vsk_app_agent_api.ACTION_ALEXA_DIRECTIVE";

    private Intent deliver(String name, String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_MUTABLE lets the receiver add its status extras when it sends the reply through
        // this PendingIntent.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("vsk.reply"), PendingIntent.FLAG_MUTABLE);
        app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName())
                .putExtra("EXTRA_DIRECTIVE_NAME", name).putExtra("EXTRA_DIRECTIVE_PAYLOAD", payload)
                .putExtra("EXTRA_DIRECTIVE_RESPONSE_PENDING_INTENT", reply));
        // Robolectric queues broadcast delivery on the main looper, so nothing is received until
        // the looper is idled here.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // If the receiver sent nothing, the newest entry is the directive broadcast itself; it has
        // no status extra, so a status check falls back to its default value.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void directivesOpenSearchOrTheItemAndReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; baseUrl() reports the one chosen.
        BackendServer server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        Intent reply = deliver("SearchAndDisplayResults", "{\"searchText\":{\"transcribed\":\"lost signal\"}}");
        assertTrue(reply.getBooleanExtra("EXTRA_DIRECTIVE_STATUS", false));
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(HomeActivity.ACTION_SEARCH_DISPLAY, search.getAction());
        // The transcribed text reaches HomeActivity upper-cased: "lost signal" becomes "LOST
        // SIGNAL".
        assertEquals("LOST SIGNAL", search.getStringExtra("searchText"));
        // Search opens with the text and shows only its results: the empty input's rows that come
        // in later (top searches, genres, languages) stay hidden.
        ActivityScenario<HomeActivity> shown = ActivityScenario.launch(search);
        // Waits 3000 ms so the search screen's loads from the local server finish before its views
        // are checked.
        LoginFlowTest.settle(3000);
        shown.onActivity(a -> {
            View page = LoginFlowTest.browse(a).getMainFragment().getView();
            assertEquals("LOST SIGNAL", ((EditText) page.findViewById(R.id.et_input_text)).getText().toString());
            // A non-empty result list shows the search was run against the server with the passed
            // text.
            assertTrue(((RecyclerView) page.findViewById(R.id.rv_cardlist)).getAdapter().getItemCount() > 0);
            for (int row : new int[] {R.id.ll_top_searches, R.id.ll_genres, R.id.ll_languages}) {
                assertEquals(View.GONE, page.findViewById(row).getVisibility());
            }
        });
        shown.close();
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the home screen started

        // The external id splits at the hyphen: "tvshow_show-s_harbour" gives type "tvshow_show"
        // and id "s_harbour". Season and episode values pass through as the strings "1" and "2".
        deliver("SearchAndPlay", "{\"entities\":[{\"type\":\"Video\",\"externalIds\":{\"mx_player_tv\":\"tvshow_show-s_harbour\"}},"
                + "{\"type\":\"Season\",\"value\":\"1\"},{\"type\":\"Episode\",\"value\":\"2\"}]}");
        Intent play = shadowOf(app).getNextStartedActivity();
        // A boolean extra named after the directive marks the started intent as a play request.
        assertTrue(play.getBooleanExtra("SearchAndPlay", false));
        assertEquals("tvshow_show", play.getStringExtra("type"));
        assertEquals("s_harbour", play.getStringExtra("id"));
        assertEquals("1", play.getStringExtra("season"));
        assertEquals("2", play.getStringExtra("episode"));
        // HomeActivity hands the directive on to the item's screen.
        android.app.Activity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class, play).create().get();
        // HomeActivity may start other screens first; the loop skips them until it reaches
        // PlayerActivity.
        Intent item = shadowOf(app).getNextStartedActivity();
        while (item != null && !PlayerActivity.class.getName().equals(item.getComponent().getClassName())) item = shadowOf(app).getNextStartedActivity();
        // The show travels as the serialized "container" extra, and the "deeplink" flag tells the
        // player it came from outside the app.
        OnlineResource show = (OnlineResource) item.getSerializableExtra("container");
        assertEquals("s_harbour", show.getId());
        assertTrue(item.getBooleanExtra("deeplink", false));
        home.finish();

        // An unhandled directive name must reply with status false. The default here is true, so a
        // missing reply fails the check instead of passing.
        assertFalse(deliver("ChannelController", "{}").getBooleanExtra("EXTRA_DIRECTIVE_STATUS", true));
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
    }

    @Test
    @Config(qualifiers = "television")
    public void amazonReceiverSendsCapabilitiesOnAmazonDevices() {
        // Sets the reported device manufacturer before the receiver runs.
        org.robolectric.shadows.ShadowBuild.setManufacturer("Amazon");
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly with an empty intent, so no broadcast delivery or action is
        // involved.
        new AmazonReceiver().onReceive(app, new Intent());
        Intent caps = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.amazon.device.CAPABILITIES", caps.getAction());
        assertEquals("com.amazon.tv.launcher", caps.getPackage());
        // The capabilities broadcast names HomeActivity as the class that takes play intents.
        assertEquals(HomeActivity.class.getName(), caps.getStringExtra("amazon.intent.extra.PLAY_INTENT_CLASS"));
    }
}
