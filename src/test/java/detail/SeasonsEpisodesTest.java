/*
 * Checks the two ways a show's episodes are reached: EpisodesActivity launched directly with the
 * show's detail URL, and the Seasons & Episodes action on the show's detail page in
 * PlayerActivity. Both compare the screen with counts read straight from the season episode
 * responses through episodes(), so expectations follow the data rather than fixed numbers. Focus
 * changes and key events are driven inside onActivity, and settle lets the loads they trigger
 * finish before the next check. The chip test also scans the Robolectric log for the
 * seasonSelected event logged under the FA tag.
 */
package detail;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.detail.EpisodesActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.home.rows.CardListRow;
import app.media.info.ApiUtil;
import app.skip.EpisodeFragment;
import app.tracking.FromFactory;
import app.tracking.PlaybackParams;
import app.util3.ResourceUtils;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendTest;

/**
 * The episodes screen opened for a show lists its seasons as chips; a chip taking focus
 * loads that season's episodes into the row, and an episode card in focus shows "Season n,
 * Episode m". The show's detail page (opened as a show card opens it) lists each season's episodes
 * under "Seasons & Episodes".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SeasonsEpisodesTest extends BackendTest {
    /**
     * Reads the season's episode response synchronously and returns its resources array, the
     * reference every row size is compared with; a response without that key makes getAsJsonArray
     * return null and size() then throws.
     */
    private static JsonArray episodes(String season) {
        return JsonParser.parseString(ApiUtil.getString("https://api.video.example/v1/season/" + season + "/episodes"))
                .getAsJsonObject().getAsJsonArray("resources");
    }

    /** The cards of the episode row (the footer left out). */
    private static RecyclerView cards(EpisodesActivity activity) {
        // The episode list holds one row, child 0, and its cards sit in the nested
        // card_recycler_view; getChildAt(0) is null until layout, so this is only called after
        // settle.
        RecyclerView rows = activity.findViewById(R.id.episodesRecycler);
        return rows.getChildAt(0).findViewById(R.id.card_recycler_view);
    }

    @Test
    public void seasonChipLoadsItsEpisodesAndFocusedCardNamesIt() throws Exception {
        // Id and type are enough for ResourceUtils.getDetailUrl to build the URL passed in the
        // "url" extra, next to the "type" extra.
        TvShow show = new TvShow();
        show.setId("s_harbour");
        show.setType(ResourceType.RealType.TV_SHOW);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodesActivity.class)
                .putExtra("type", "tvshow_show").putExtra("url", ResourceUtils.getDetailUrl(show));
        try (ActivityScenario<EpisodesActivity> scenario = ActivityScenario.launch(intent)) {
            settle(2500);
            scenario.onActivity(activity -> {
                RecyclerView seasons = activity.findViewById(R.id.seasonRecycler);
                // Two chips for the two seasons; child 0 is read directly as a TextView, so each
                // chip view is one.
                assertEquals(2, seasons.getAdapter().getItemCount());
                assertEquals("Season 1", ((TextView) seasons.getChildAt(0)).getText().toString());
                // The card adapter holds one item beyond the episodes, so six episodes give seven
                // items.
                assertEquals(episodes("s_harbour_1").size() + 1, cards(activity).getAdapter().getItemCount());
                // Up from the episodes onto the current chip, then right onto the next season.
                seasons.getChildAt(0).requestFocus();
                // Moving focus onto chip 1 is what selects season 2; nothing is clicked.
                seasons.getChildAt(1).requestFocus();
            });
            settle(1500);
            // The chip taken is reported as season 2 under "index".
            boolean reported = false;
            // ShadowLog keeps every line of the run, and the OR means one matching message
            // anywhere sets reported while later entries cannot clear it.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
                reported |= item.msg.startsWith("Logging event: seasonSelected") && item.msg.contains("index=2");
            }
            assertTrue(reported);
            scenario.onActivity(activity -> {
                JsonArray second = episodes("s_harbour_2");
                // After the reload the row holds season 2's episodes plus the same extra item, and
                // the count label reads, say, "8 Episodes" for eight.
                assertEquals(second.size() + 1, cards(activity).getAdapter().getItemCount());
                assertEquals(second.size() + " Episodes", ((TextView) activity.findViewById(R.id.tv_episodes)).getText().toString());
                // Down from the chips: the episode row takes focus and hands it to its first card.
                activity.findViewById(R.id.episodesRecycler).requestFocus();
                // findFocus returns the focused descendant of the card list, expected to be the
                // first card once the row has passed focus down; null here fails on the
                // findViewById below.
                View card = cards(activity).findFocus();
                JsonObject first = second.get(0).getAsJsonObject();
                // The title view sits on the activity outside the row and follows the focused
                // card; the expected number text is built from the first episode's seasonNum and
                // episodeNum, e.g. "Season 2, Episode 1".
                assertEquals(first.get("name").getAsString(), ((TextView) activity.findViewById(R.id.tv_episodes_title)).getText().toString());
                assertEquals("Season " + first.get("seasonNum").getAsInt() + ", Episode " + first.get("episodeNum").getAsInt(),
                        ((TextView) card.findViewById(R.id.tv_num)).getText().toString());
            });
        }
    }

    /**
     * Depth-first search for the first view whose text equals the string exactly, using
     * contentEquals on the CharSequence; null when nothing matches, which makes the caller's
     * requestFocus throw NullPointerException.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void detailSeasonsAndEpisodesListsEachSeasonsEpisodes() throws Exception {
        // The show as the home screen's "Popular Shows" card carries it.
        OnlineResource show = OnlineResource.from(new JSONObject(ApiUtil.getString("https://api.video.example/v1/card/home_shows"))
                .getJSONArray("resources").getJSONObject(0));
        // As a show card opens it (ResourceOpener: startPlayerActivity).
        Intent intent = PlayerNavHelper.createIntent(RuntimeEnvironment.getApplication(), show, "detail", true, "card", false, false);
        // Attaches a tracking list holding one card made from the show before the activity is
        // launched from this intent.
        FromFactory.putListInIntent(intent, new PlaybackParams(List.of(FromFactory.createCard(show, 0))));
        try (ActivityScenario<PlayerActivity> scenario = ActivityScenario.launch(intent)) {
            settle(1500);
            scenario.onActivity(activity -> {
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                // String.valueOf(page) as the message shows which fragment, or "null", was found
                // when the check fails.
                assertTrue(String.valueOf(page), page instanceof DetailFragment);
                // OK on the action, as the remote sends it (a key on the page also stops its autoplay).
                withText(page.getView(), activity.getString(R.string.seasons_episodes)).requestFocus();
                // A down then an up event, the full press a remote sends, go through the
                // activity's dispatchKeyEvent so its key handling runs as on a device.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            });
            settle(2000);
            scenario.onActivity(activity -> {
                Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                // The action swaps the detail fragment in the same container for the episode
                // fragment.
                assertTrue(String.valueOf(page), page instanceof EpisodeFragment);
                ObjectAdapter rows = ((EpisodeFragment) page).getAdapter();
                // One row per season, two for this show; row i is headed "Season i+1" and holds
                // exactly that season's episodes, with no extra item unlike the episode screen's
                // cards.
                assertEquals(2, rows.size());
                for (int i = 0; i < rows.size(); i++) {
                    CardListRow row = (CardListRow) rows.get(i);
                    assertEquals("Season " + (i + 1), row.getHeaderItem().getName());
                    assertEquals(episodes("s_harbour_" + (i + 1)).size(), row.getAdapter().size());
                }
            });
        }
    }
}
