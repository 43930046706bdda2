package com.torvonex.videoplayer.tv.searchable;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.BackendTest;

/** Job 36: the system's suggestion query gets one row per item of the stand-in's first section. */
@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest extends BackendTest {
    @Test
    public void suggestQueryReturnsTheFirstSection() throws Exception {
        JsonArray first;
        try (InputStream in = new URL(server.baseUrl() + "/v1/search/sections?keyword=lo").openStream()) {
            first = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("resources").get(0).getAsJsonObject().getAsJsonArray("resources");
        }
        Uri uri = Uri.parse("content://com.torvonex.videoplayer.television/search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Lo");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, new String[]{"Lo"}, null)) {
            assertEquals(first.size(), c.getCount());
            c.moveToFirst();
            JsonObject item = first.get(0).getAsJsonObject();
            assertEquals(item.get("id").getAsString(), c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
            assertEquals(item.get("type").getAsString(), c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            assertEquals(item.get("name").getAsString(), c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals(item.getAsJsonArray("poster").get(0).getAsJsonObject().get("url").getAsString(),
                    c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)));
            // A movie's details: language, genre, publish year.
            assertEquals("English, Drama, 2019", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        }
    }
}
