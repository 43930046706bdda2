/*
 * Every row gets an _id from one counter shared by all tables, so ids never repeat across channel
 * and programme rows. Tables are created on first touch by insert, query, update or delete, while
 * rows only reads them. query builds a MatrixCursor whose columns come from the projection or,
 * without one, from the keys of the matched rows. update and delete act on a single /table/id URI
 * and return 1 or 0.
 */
package com.torvonex.videoplayer.tv.channel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test helper standing in for the host's TV provider (authority android.media.tv), which
 * Robolectric lacks: rows of channel, preview_program and watch_next_program kept in memory by _id.
 * Inserts get the caller's package_name, as the host sets it. Selections are ignored; a query on a
 * table lists its rows, on /table/id that row.
 */
public class FakeTvProvider extends ContentProvider {
    /**
     * Keyed by the URI's first path segment; insertion order is kept, so rows and queries list
     * rows in the order they were inserted.
     */
    public final Map<String, Map<Long, ContentValues>> tables = new LinkedHashMap<>();
    /**
     * Starts at 1 and only grows; deleted ids are not reused.
     */
    private long nextId = 1;

    private Map<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new LinkedHashMap<>());
    }

    private static Long idOf(Uri uri) {
        // Without an id segment this returns null, which makes query match every row and update or
        // delete match none.
        return uri.getPathSegments().size() > 1 ? ContentUris.parseId(uri) : null;
    }

    public List<ContentValues> rows(String table) {
        // An unknown table gives an empty list without creating it; the list is a copy, but its
        // ContentValues are the stored rows.
        return new ArrayList<>(tables.getOrDefault(table, new LinkedHashMap<>()).values());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // Copies the values, so later changes by the caller do not reach the stored row; any _id
        // or package_name it passed is overwritten.
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        row.put("package_name", getContext().getPackageName());
        table(uri).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        Long id = idOf(uri);
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table(uri).values()) {
            if (id == null || id.equals(row.getAsLong("_id"))) rows.add(row);
        }
        // Without a projection the columns are the union of the matched rows' keys in first-seen
        // order; a row lacking a column yields null there, and no rows means a cursor without
        // columns.
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            for (String c : projection) columns.add(c);
        } else {
            for (ContentValues row : rows) columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            List<Object> values = new ArrayList<>();
            for (String c : columns) values.add(row.get(c));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = table(uri).get(idOf(uri));
        if (row == null) return 0;
        // Merges into the stored row in place, so ContentValues obtained earlier from rows see the
        // change.
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns 1 only when a row with that id existed in that table.
        return table(uri).remove(idOf(uri)) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
