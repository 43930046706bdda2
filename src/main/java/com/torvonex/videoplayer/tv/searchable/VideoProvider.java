/*
 * Answers search-suggestion queries by fetching results from a remote search endpoint and turning
 * them into suggestion rows. query checks the URI against the static matcher and accepts only the
 * suggestion paths (code 3). It passes the first selection argument to buildSuggestionsCursor,
 * which builds the URL, fetches and parses the response, and fills a MatrixCursor with one row per
 * resource. insert, update, delete and getType only log and return empty results, so the provider
 * keeps no data of its own. The static projection and matcher are shared by all calls.
 */
package com.torvonex.videoplayer.tv.searchable;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import app.media.info.ApiUtil;
import app.media.info.ResourceTypes;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util3.UrlBuilder;
import app.util3.ResourceUtils;

/**
 * Supplies search suggestions for video titles as the user enters a
 * search query.
 */
public class VideoProvider extends ContentProvider {
    /**
     * Column order of every suggestion row; addRow in buildSuggestionsCursor must supply exactly
     * these eight values in this order.
     */
    private static final String[] searchProjection;
    private static final UriMatcher uriMatcher;
    private static final String logTag;

    static {
        searchProjection = new String[] {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION,
        };
        logTag = VideoProvider.class.getSimpleName();
        uriMatcher = buildUriMatcher();
    }

    /**
     * Maps four URI patterns under one authority to codes: 1 for "video", 2 for "video/<segment>",
     * and 3 for the suggestion query path. query rejects codes 1 and 2 as well as unmatched URIs.
     */
    static UriMatcher buildUriMatcher(){
        // Create and initialize URI matcher.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.torvonex.videoplayer.television", "video", 1);
        matcher.addURI("com.torvonex.videoplayer.television", "video/*", 2);
        matcher.addURI("com.torvonex.videoplayer.television", "search" + "/" + SearchManager.SUGGEST_URI_PATH_QUERY, 3);
        // Both the bare suggestion path and the path with a trailing segment map to 3, so query
        // accepts either form.
        matcher.addURI("com.torvonex.videoplayer.television", "search" + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 3);
        return matcher;
    }

    public VideoProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(logTag, "delete:  URI: " + uri);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(logTag, "getType:  URI: " + uri);
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(logTag, "insert:  URI: " + uri);
        return null;
    }

    /**
     * Reports the provider as loaded; nothing is prepared here because each query fetches fresh
     * data.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Log.d(logTag, "query:  URI: " + uri + "---selection：" + selection + "---selectionArgs：" + selectionArgs[0]);

        // Only search suggestion queries are served.
        if (uriMatcher.match(uri) != 3) {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // The query text comes from selectionArgs[0], not from the URI's trailing segment.
        return buildSuggestionsCursor(selectionArgs[0]);
    }

    /**
     * Runs synchronously on the calling thread. It lower-cases the query, fetches and parses the
     * search response, and adds a row for each resource of the first flow. Any exception is caught
     * and printed, and the cursor is returned with whatever rows were added before it. A failure
     * before the loop gives an empty cursor that still has the full column set.
     */
    private Cursor buildSuggestionsCursor(String query) {
        MatrixCursor matrixCursor = new MatrixCursor(searchProjection);
        String url = UrlBuilder.buildSearchUrl(query.toLowerCase(),"voice_query");
        try {
            String response = ApiUtil.getString(url);
            List<ResourceFlow> resourceFlows = parseResourceFlows(response);
            Log.d(logTag,"getSuggestions: " + response);
                    // Only the first flow's resources become suggestions; any further flows in the
                    // response are ignored.
                    List<OnlineResource> resourceList = resourceFlows.get(0).getResourceList();
                    int size = resourceList.size();
                    for (int i = 0; i < size; i++) {
                        OnlineResource onlineResource = resourceList.get(i);
                        String id = onlineResource.getId();
                        String type = onlineResource.getType().typeName();
                        String name = onlineResource.getName();
                        // Stays empty when there are no posters, so the card image column gets ""
                        // rather than null.
                        String poster = "";
                        List<Poster> posters = ResourceUtils.getPosters(onlineResource);
                        if (posters != null && posters.size() != 0) {
                            poster = posters.get(0).getUrl();
                        }
                        String publishTimeText = ResourceUtils.getPublishTimeText(onlineResource);
                        String watchAt = ResourceUtils.getWatchAtText(onlineResource);
                        String language = ResourceUtils.getLanguage(onlineResource);
                        String genre = ResourceUtils.getGenre(onlineResource);
                        String seasonText = ResourceUtils.getSeasonText(onlineResource);
                        String episodeCountText = ResourceUtils.getEpisodeCountText(onlineResource);
                        String seasonSuffixes = "";
                        // Picks the plural by count: "2" gives " Seasons" and "1" gives " Season".
                        // Text that is not an integer makes Integer.valueOf throw
                        // NumberFormatException; the outer catch takes it, and no later resources
                        // are added.
                        if (!TextUtils.isEmpty(seasonText)) {
                            seasonSuffixes =  Integer.valueOf(seasonText) > 1 ?  " Seasons" : " Season";
                        }
                        String episodeSuffixes = "";
                        if (!TextUtils.isEmpty(episodeCountText)) {
                            episodeSuffixes = Integer.valueOf(episodeCountText) > 1 ? " Episodes" : " Episode";
                        }
                        StringBuilder detailBuilder = new StringBuilder();
                        // Movies get "language, genre, publishTime". Other types put seasons and
                        // episodes first: seasonText "2" and episodeCountText "1" give "2 Seasons,
                        // 1 Episode, " and then language, genre and publish time. An empty season
                        // text makes the line start with ", ".
                        if (ResourceTypes.isMovieVideo(onlineResource.getType())){
                            detailBuilder.append(language).append(", ").append(genre).append(", ").append(publishTimeText);
                        }else {
                            detailBuilder.append(seasonText).append(seasonSuffixes).append(", ")
                                    .append(episodeCountText).append(episodeSuffixes).append(", ")
                                    .append(language).append(", ").append(genre).append(", ")
                                    .append(publishTimeText);
                        }
                        // The id fills both _ID and the intent data id. The type name goes to the
                        // intent data column, publish time to production year, and the watch-at
                        // text to duration.
                        matrixCursor.addRow(new Object[]{id, id, type, name, detailBuilder.toString(),
                                poster, publishTimeText,watchAt});
                    }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return matrixCursor;
    }

    /**
     * Parses the whole response as one resource, casts it to ResourceFlow, and re-types its child
     * list as flows through a raw List. Elements are not checked until read, so a child that is
     * not a ResourceFlow throws ClassCastException when it is taken from the list.
     */
    @SuppressWarnings("unchecked")
    private List<ResourceFlow> parseResourceFlows(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        ResourceFlow resourceFlow = (ResourceFlow) OnlineResource.from(jsonObject);
        return (List<ResourceFlow>) (List) resourceFlow.getResourceList();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(logTag, "update:  URI: " + uri);
        return 0;
    }
}
