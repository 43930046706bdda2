package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.launch;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.open;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.leanbackplay.EpisodeSkipTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendTest;

/**
 * The Search tab shows the stand-in's top searches while the input is empty; keys typed on
 * the on-screen keyboard search and fill the grid with the cards of every section; a card opens its
 * item; focus at the grid's end adds a section's next page (nextUrl); a voice query is typed in from
 * the speech result; a keyword without hits says so above the recommendations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchFragmentTest extends BackendTest {
    private JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void press(View keyboard, String key) {
        RecyclerView keys = (RecyclerView) keyboard;
        for (int i = 0; i < keys.getChildCount(); i++) {
            View child = keys.getChildAt(i);
            TextView text = child instanceof TextView ? (TextView) child : child.findViewById(R.id.tv_char);
            if (text != null && key.contentEquals(text.getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void topSearchesThenTypedKeywordShowsSectionsAndOpensItem() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            Fragment search = open(home, 6);
            settle(500);
            View page = search.getView();
            assertTrue(search instanceof SearchFragment);

            // Empty input: the top searches row holds the hot-query items (ten at most, the last "See More").
            int hot = get("/v2/search/hotquery").getAsJsonArray("resources").size();
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_top_searches).getVisibility());
            assertEquals(Math.min(hot, 10), ((RecyclerView) page.findViewById(R.id.rv_top_search)).getAdapter().getItemCount());

            View keyboard = page.findViewById(R.id.rv_keyboard);
            press(keyboard, "a");
            press(keyboard, "n");
            settle(2000);
            assertEquals("an", ((EditText) page.findViewById(R.id.et_input_text)).getText().toString());
            assertEquals(View.GONE, page.findViewById(R.id.ll_top_searches).getVisibility());
            // The suggestions under the input: the names of what the keyword finds.
            int suggested = get("/v1/search/suggest?keyword=an").getAsJsonArray("suggestions").size();
            assertTrue(suggested > 0);
            assertEquals(suggested, ((RecyclerView) page.findViewById(R.id.rv_match_str)).getAdapter().getItemCount());

            List<String> expected = new ArrayList<>();
            String next = null;
            for (JsonElement section : get("/v1/search/sections?keyword=an").getAsJsonArray("resources")) {
                JsonElement url = section.getAsJsonObject().get("nextUrl");
                if (next == null && url != null && !url.isJsonNull()) next = new URL(url.getAsString()).getFile();
                for (JsonElement item : section.getAsJsonObject().getAsJsonArray("resources")) {
                    expected.add(item.getAsJsonObject().get("id").getAsString());
                }
            }
            RecyclerView grid = page.findViewById(R.id.rv_cardlist);
            assertEquals(expected.size(), grid.getAdapter().getItemCount());

            grid.getChildAt(0).performClick();
            settle(300);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(expected.get(0), ((OnlineResource) opened.getExtras().get("video")).getId());

            // Focus at the grid's end loads the next page of the first section that has one (its nextUrl), after the cards shown.
            JsonArray more = get(next).getAsJsonArray("resources");
            // The search layout lets focus into its lists once it holds focus itself (the user moving into the page).
            page.findViewById(R.id.search_layou).requestFocus();
            grid.findViewHolderForAdapterPosition(expected.size() - 1).itemView.requestFocus();
            EpisodeSkipTest.settleUntil(() -> grid.getAdapter().getItemCount() > expected.size());
            assertEquals(expected.size() + more.size(), grid.getAdapter().getItemCount());
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            settle(200);
            grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
            assertEquals(more.get(more.size() - 1).getAsJsonObject().get("id").getAsString(),
                    ((OnlineResource) shadowOf(home).getNextStartedActivity().getExtras().get("video")).getId());

            // Voice: the speech intent's result (request 1234) is typed into the search input.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            page.findViewById(R.id.iv_icon_speech).performClick();
            ShadowActivity.IntentForResult speech = shadowOf(home).getNextStartedActivityForResult();
            assertEquals("android.speech.action.RECOGNIZE_SPEECH", speech.intent.getAction());
            shadowOf(home).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("river"))));
            settle(300);
            assertEquals("river", ((EditText) page.findViewById(R.id.et_input_text)).getText().toString());

            // A keyword without hits: "No results found" above the stand-in's recommendations.
            page.findViewById(R.id.bt_clear).performClick();
            press(keyboard, "q");
            press(keyboard, "x");
            press(keyboard, "z");
            settle(2000);
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_recommend_cardlist).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_results).getVisibility());
            assertTrue(page.findViewById(R.id.ll_no_results).getBottom() <= page.findViewById(R.id.ll_recommend_cardlist).getTop());
        } finally {
            scenario[0].close();
        }
    }
}
