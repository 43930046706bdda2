/*
 * Uses LoginFlowTest's launch, browse and settle helpers to start the home screen and reach its
 * MxBrowseFragment. The first test reads the menu's header subtitles, drives the headers grid's
 * selection to switch tabs and to reach Exit, and confirms through the latest alert dialog. The
 * second starts HomeActivity with the search-display action and extras, then checks the Search
 * page's input field.
 */
package com.torvonex.videoplayer.tv.homev2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.browse;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.launch;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Row;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.home.HomeHeaderItem;
import app.search.SearchFragment;
import stubs.server.BackendTest;

/**
 * The launcher intent opens the home screen with the menu of local and stand-in
 * tabs on the home tab; D-pad moves swap the tab page in, the Exit entry asks and finishes; a
 * search-display intent opens the Search tab with its text typed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BrowseMenuTest extends BackendTest {
    /**
     * Each tab page names its tab in the "tabSource" argument; a page without arguments throws a
     * NullPointerException here.
     */
    private static String tabOf(Fragment page) {
        return page.getArguments().getString("tabSource");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTheMenuOnHomeAndExitFinishes() throws Exception {
        // Generic arrays cannot be created checked, hence the suppression; launch fills the slot
        // so the finally block can close the scenario.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            MxBrowseFragment browse = browse(home);
            List<String> ids = new ArrayList<>();
            // Entries are identified by their header subtitles; a header that is not a
            // HomeHeaderItem fails the cast.
            for (int i = 0; i < browse.rowsAdapter.size(); i++) {
                ids.add(((HomeHeaderItem) ((Row) browse.rowsAdapter.get(i)).getHeaderItem()).getSubtitle());
            }
            // The order fixes the positions used below: index 3 is "movies" and index 10 is
            // "Exit".
            assertEquals(Arrays.asList("Login", "Buy Subscription", "home", "movies", "shows", "live",
                    "Search", "Watchlist", "Settings", "KidsMode", "Exit"), ids);
            assertTrue(browse.getMainFragment() instanceof HomeFragmentV2);
            assertEquals("home", tabOf(browse.getMainFragment()));
            // The menu comes on screen once the tab page is ready (the browse entrance ends).
            assertEquals(0, browse.getHeadersSupportFragment().getView().getLeft());

            // The menu grid moves its selection as a D-pad move does.
            browse.getHeadersSupportFragment().getVerticalGridView().setSelectedPosition(3);
            // Lets the selection's tab swap and its fragment transaction run before the page is
            // read.
            settle(500);
            assertEquals("movies", tabOf(browse.getMainFragment()));

            // Selecting the Exit entry opens a confirmation dialog instead of finishing at once.
            browse.getHeadersSupportFragment().getVerticalGridView().setSelectedPosition(10);
            settle(500);
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(exit.isShowing());
            // The positive button confirms; the activity is then marked finishing, not yet
            // destroyed, so isFinishing is the check.
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(100);
            assertTrue(home.isFinishing());
        } finally {
            // Closes in finally so the activity is torn down even when an assertion fails.
            scenario[0].close();
        }
    }

    @Test
    public void searchDisplayIntentOpensSearchWithItsText() throws Exception {
        // setClass targets HomeActivity directly, so the custom action needs no intent filter
        // match.
        Intent search = new Intent(HomeActivity.ACTION_SEARCH_DISPLAY)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("SearchAndDisplayResults", true)
                .putExtra("searchText", "MOVIE");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(search)) {
            // Gives the launch time to open the Search tab and type the text before the page is
            // read.
            settle(3000);
            scenario.onActivity(activity -> {
                Fragment page = browse(activity).getMainFragment();
                assertTrue(page instanceof SearchFragment);
                assertEquals("MOVIE", ((EditText) page.getView().findViewById(R.id.et_input_text)).getText().toString());
            });
        }
    }
}
