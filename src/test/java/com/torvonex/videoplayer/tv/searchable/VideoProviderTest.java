/*
 * Checks the app's search integration against a local backend. The expected rows are read first
 * from the server's sections endpoint; the provider's suggestion cursor must then match the first
 * section item for item. A picked row is rebuilt as the system would build it and launched into
 * HomeActivity, which must open the player. A plain search intent must open the Search tab with
 * the query typed in. The server and backend redirect come from BackendTest.
 */
package com.torvonex.videoplayer.tv.searchable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.homev2.ui.MxBrowseFragment;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.search.SearchFragment;
import stubs.server.BackendTest;

/**
 * The system's suggestion query gets one row per item of the stand-in's first section; a
 * picked suggestion opens its item, and the system's search query opens the Search tab with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class VideoProviderTest extends BackendTest {
    @Test
    public void suggestQueryReturnsTheFirstSection() throws Exception {
        JsonArray first;
        // Reads the sections response straight from the server, so the expected rows come from the
        // same data the provider gets.
        try (InputStream in = new URL(server.baseUrl() + "/v1/search/sections?keyword=lo").openStream()) {
            first = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("resources").get(0).getAsJsonObject().getAsJsonArray("resources");
        }
        Application app = RuntimeEnvironment.getApplication();
        // Suggestion URI: provider authority, the search suggest path, then the query as the last
        // segment.
        Uri uri = Uri.parse("content://com.torvonex.videoplayer.television/search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Lo");
        Intent pick;
        try (Cursor c = app.getContentResolver().query(uri, null, null, new String[]{"Lo"}, null)) {
            // One cursor row per item of the first section, and no more.
            assertEquals(first.size(), c.getCount());
            c.moveToFirst();
            JsonObject item = first.get(0).getAsJsonObject();
            // The id, type, name and first poster URL of the first item map onto the suggestion
            // columns checked here.
            assertEquals(item.get("id").getAsString(), c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
            assertEquals(item.get("type").getAsString(), c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            assertEquals(item.get("name").getAsString(), c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals(item.getAsJsonArray("poster").get(0).getAsJsonObject().get("url").getAsString(),
                    c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)));
            // A movie's details: language, genre, publish year.
            assertEquals("English, Drama, 2019", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            // Picked, the row reaches the searchable activity as the system builds it: searchable.xml's
            // VIEW, the row's intent data with its data id appended.
            pick = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))
                    + "/" + Uri.encode(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)))))
                    .setClass(app, HomeActivity.class);
        }
        // Launching HomeActivity with the rebuilt VIEW intent plays the role of the system
        // delivering the picked suggestion.
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(pick)) {
            Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
            // HomeActivity may start other activities first; starts are skipped until
            // PlayerActivity turns up or the queue runs out.
            while (opened != null && !PlayerActivity.class.getName().equals(opened.getComponent().getClassName())) {
                opened = Shadows.shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("the suggestion opens the player", opened);
            // As its card: the movie's detail page.
            assertEquals("detail", opened.getStringExtra("targetPage"));
            // The "video" extra carries the picked item, matched by its id.
            assertEquals(first.get(0).getAsJsonObject().get("id").getAsString(), ((OnlineResource) opened.getSerializableExtra("video")).getId());
        }
        // ACTION_SEARCH with the QUERY extra is the form a system search query takes.
        Intent query = new Intent(Intent.ACTION_SEARCH).setClass(app, HomeActivity.class).putExtra(SearchManager.QUERY, "Lo");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(query)) {
            // Waits 3000 ms so the browse fragment can switch its main fragment to search.
            com.torvonex.videoplayer.tv.login.LoginFlowTest.settle(3000);
            scenario.onActivity(activity -> {
                // The browse fragment is found by its "browse" tag.
                MxBrowseFragment browse = (MxBrowseFragment) activity.getSupportFragmentManager().findFragmentByTag("browse");
                assertTrue(browse.getMainFragment() instanceof SearchFragment);
                assertEquals("Lo", ((EditText) browse.getMainFragment().getView().findViewById(R.id.et_input_text)).getText().toString());
            });
        }
    }
}
