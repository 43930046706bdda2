/*
 * Runs HomeActivity against the BackendTest server and opens the Search page. It checks that the
 * genre and language tile counts match the arrays that /v1/search/filters returns. After each tile
 * click, it compares the result fragment's rows with counts read straight from the same
 * browse_item URLs. So the expected numbers come from the backend and are not fixed in the test.
 * The last part scrolls the Movies row to its end and checks that the row grows by exactly the
 * size of the page at its nextUrl.
 */
package app.search;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.launch;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.open;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static com.torvonex.videoplayer.tv.leanbackplay.EpisodeSkipTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.media.info.ApiUtil;
import stubs.server.BackendTest;

/**
 * The Search tab shows the genre and language tiles; a tile picked opens the filtered
 * result with a Shows and a Movies row of that genre's (language's) items from browse_item (a row
 * only for a kind the genre has).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchFilterTest extends BackendTest {
    /**
     * Fetches the URL through ApiUtil and returns the size of its "resources" array, which is the
     * number of items one row should show.
     */
    private static int count(String url) {
        return JsonParser.parseString(ApiUtil.getString(url)).getAsJsonObject().getAsJsonArray("resources").size();
    }

    /**
     * Walks the MultiTypeAdapter's items and keeps only the ResourceFlow rows, each written as
     * "name:size", for example "Movies:12". Other item types are skipped, so the result lists only
     * the flow rows in screen order.
     */
    private static List<String> rows(Fragment page) {
        List<String> names = new ArrayList<>();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object row = ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems().get(i);
            if (row instanceof ResourceFlow) names.add(((ResourceFlow) row).getName() + ":" + ((ResourceFlow) row).getResourceList().size());
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void genreAndLanguageTilesShowShowsAndMovies() throws Exception {
        // A one-element array lets launch hand back the scenario, so the finally block can close
        // it even if launch's later steps fail.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            Fragment search = open(home, 6);
            assertTrue(search instanceof SearchFragment);
            View page = search.getView();
            JsonObject filters = JsonParser.parseString(ApiUtil.getString("https://androidapi.videoapp.example/v1/search/filters")).getAsJsonObject();
            RecyclerView genres = page.findViewById(R.id.rv_genres);
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_genres).getVisibility());
            assertEquals(filters.getAsJsonArray("genres").size(), genres.getAdapter().getItemCount());
            // The first tile is expected to be Drama, which matches the g_drama query used for the
            // expected rows below.
            assertEquals("Drama", ((TextView) genres.getChildAt(0).findViewById(R.id.filter_name)).getText().toString());

            genres.getChildAt(0).performClick();
            settle(1500);
            // The result is a child fragment of the search fragment, found by its tag, not a
            // separate screen.
            Fragment result = search.getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag");
            String browse = "https://androidapi.videoapp.example/v1/paging/browse_item/";
            // Shows comes before Movies, and each row's size must equal the first-page count of
            // its browse_item URL.
            assertEquals(List.of("Shows:" + count(browse + "tvshow_show?genres=g_drama"), "Movies:" + count(browse + "movie_film?genres=g_drama")), rows(result));
            ((SearchFragment) search).handleBack();
            settle(500);
            // A genre with movies but no shows (its tile names no show id) shows its Movies row alone.
            assertEquals("Action", ((TextView) genres.getChildAt(2).findViewById(R.id.filter_name)).getText().toString());
            genres.getChildAt(2).performClick();
            settle(1500);
            assertEquals(List.of("Movies:" + count(browse + "movie_film?genres=g_action")), rows(search.getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag")));
            ((SearchFragment) search).handleBack();
            settle(500);

            RecyclerView languages = page.findViewById(R.id.rv_languages);
            assertEquals(filters.getAsJsonArray("languages").size(), languages.getAdapter().getItemCount());
            languages.getChildAt(0).performClick();
            settle(1500);
            result = search.getChildFragmentManager().findFragmentByTag("SearchFilterResultFrag");
            assertEquals(List.of("Shows:" + count(browse + "tvshow_show?languages=en"), "Movies:" + count(browse + "movie_film?languages=en")), rows(result));

            // Moving to the end of the Movies row loads its next page through the row's nextUrl.
            RecyclerView list = result.getView().findViewById(R.id.recycler_view);
            // Index 1 is the Movies row, because this language result has both rows and Shows
            // comes first.
            ResourceFlow movies = (ResourceFlow) ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems().get(1);
            int firstPage = movies.getResourceList().size();
            RecyclerView row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_recycler_view);
            // Scrolling by the full horizontal range moves the card row to its end, and that is
            // what starts the next-page load.
            row.scrollBy(row.computeHorizontalScrollRange(), 0);
            // The load completes asynchronously, so the test waits until the list grows instead of
            // settling for a fixed time.
            settleUntil(() -> movies.getResourceList().size() > firstPage);
            String nextUrl = JsonParser.parseString(ApiUtil.getString(browse + "movie_film?languages=en")).getAsJsonObject().get("nextUrl").getAsString();
            // The row must equal the first page plus every item from nextUrl, with nothing dropped
            // or repeated.
            assertEquals(firstPage + count(nextUrl), movies.getResourceList().size());
        } finally {
            scenario[0].close();
        }
    }
}
