/*
 * Stores the continue-watching list in SQLite through one shared instance, writing HomeCard
 * objects as rows and reading rows back as HomeCard objects. Reads and writes go to the adult or
 * the kids table, chosen by tableName() from AppInfo.isKidsMode() at call time; the exceptions are
 * deleteAll, which clears both tables, and the age-bucket read, which always uses the kids table.
 * toContentValues and fillResource are the two halves of one column mapping, so a column added to
 * one must be added to the other. Successful writes set the dirty flag and the two list reads
 * clear it. Nearly every method catches and logs its own exceptions and returns null, false, 0 or
 * a possibly partial list instead.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;

import app.media.info.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.tv.bean.HomeCard;

import app.util3.HttpUtils;
import app.util3.AppInfo;

public class ContinueWatchDbUtils {
    private DatabaseHelper dbHelper;
    private static ContinueWatchDbUtils instance;

    /**
     * Set true after a successful write and false after a complete list read, so it marks whether
     * the table has changed since the list was last loaded.
     */
    private boolean dirty = false;

    private ContinueWatchDbUtils(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context from the
     * first call is the one the helper keeps, and later contexts are ignored.
     */
    public static synchronized ContinueWatchDbUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ContinueWatchDbUtils(context);
        }
        return instance;
    }

    /**
     * Clears both tables whatever the current mode, unlike the other deletes, which act only on
     * the table tableName() picks.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(DatabaseHelper.TAB_CONTINUE_WATCH, null, null);
            db.delete(DatabaseHelper.TAB_CONTINUE_WATCH_KIDS, null, null);
            setDirty(true);
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "deleteAll error");
        }
    }

    /**
     * The schema has no key on id, so this removes every row with that id, not just one.
     */
    public void deleteById(String id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(tableName(), "id=?", new String[] { id });
            setDirty(true);
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "deleteAtId error");
        }
    }

    /**
     * Matches the tvShowId column, which toContentValues fills from getAirDate(), not the id
     * column.
     */
    public void deleteByTvShowId(String tvShowId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(tableName(), "tvShowId=?", new String[] { tvShowId });
            setDirty(true);
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "deleteAtId error");
        }
    }

    /**
     * Returns the first matching row of the current table as a HomeCard, or null when there is
     * none or the query throws; the finally block closes the cursor in every case.
     */
    public OnlineResource getContinueWatch(String id) {
        Log.e("ContinueWatchDBUtils", "getContinueWatch");
        Cursor cursor = null;
        HomeCard oc = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(tableName(), null, "id=?", new String[] { id }, null, null, null);
            if (cursor.moveToNext()) {
                oc = new HomeCard();
                fillResource(oc, cursor);
            }
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        } finally {
            HttpUtils.closeQuietly(cursor);
        }
        return oc;
    }
    
    /**
     * Same lookup on the tvShowId column; when several rows share one show id, only the first row
     * the cursor yields is returned.
     */
    public OnlineResource getContinueWatchByTvShowId(String id) {
        Log.e("ContinueWatchDBUtils", "getContinueWatchBeanAtTvShowId");
        Cursor cursor = null;
        HomeCard oc = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(tableName(), null, "tvShowId=?", new String[] { id }, null, null,
                null);
            if (cursor.moveToNext()) {
                oc = new HomeCard();
                fillResource(oc, cursor);
            }
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        } finally {
            HttpUtils.closeQuietly(cursor);
        }
        return oc;
    }

    /**
     * The dirty flag is cleared only after the loop finishes, so a failed read leaves the flag as
     * it was, while the returned list may still hold the rows read before the failure.
     */
    public List<OnlineResource> getAllContinueWatch() {
        Log.e("ContinueWatchDBUtils", "getContinueWatchs");
        List<OnlineResource> list = new ArrayList<OnlineResource>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(tableName(), null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    HomeCard oc = new HomeCard();
                    fillResource(oc, cursor);
                    list.add(oc);
                }
            } finally {
                HttpUtils.closeQuietly(cursor);
            }
            setDirty(false);
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        }

        return list;
    }

    /**
     * Always reads the kids table and filters it by the configured age buckets; an empty setting
     * is treated as all three buckets.
     */
    public List<OnlineResource> getKidsAgeContinueWatchs() {
        Log.e("ContinueWatchDBUtils", "getKidsAgeContinueWatchs");
        List<OnlineResource> list = new ArrayList<OnlineResource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                String ageBucket = AppInfo.getKidsAgeBuckets();
                if (TextUtils.isEmpty(ageBucket)) {
                    ageBucket = "A,B,C";
                }
                // Only the exact string "A,B,C" reads the whole table unfiltered; the same letters
                // in another order, such as "C,A,B", take the per-bucket path instead.
                if (ageBucket.equals("A,B,C")) {
                    cursor = db.query(TAB_CONTINUE_WATCH_KIDS, null, null, null, null, null, null);
                    readResources(cursor, list);
                }else if (ageBucket.length() > 1){
                    String[] buckets = ageBucket.split(",");
                    for (int i = 0; i < buckets.length; i++) {
                        cursor = db.query(TAB_CONTINUE_WATCH_KIDS, null, "ageBucket like ?",
                            new String[] { "%"+buckets[i]+"%" }, null, null, null);
                        readResources(cursor, list);
                        // Each cursor is closed inside the loop because the variable is reassigned
                        // on the next pass; the finally block then closes the last one a second
                        // time.
                        HttpUtils.closeQuietly(cursor);
                    }
                    // a row can match several buckets, so the merged result may hold duplicates
                    list = CollectionUtils.removeDuplicates(list);
                }else {
                    // A single-character setting such as "B" runs one LIKE query for "%B%".
                    cursor = db.query(TAB_CONTINUE_WATCH_KIDS, null, "ageBucket like ?",
                        new String[] { "%"+ageBucket+"%" }, null, null, null);
                    readResources(cursor, list);
                }
            } finally {
                HttpUtils.closeQuietly(cursor);
            }
            setDirty(false);
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        }

        return list;
    }

    /**
     * Returns the saved position for this id in the current table, or 0 when there is no row; the
     * column is read as text and parsed, so a null or non-numeric value ends in the catch and also
     * returns 0.
     */
    public long getWatchAt(String id) {
    	long startTime = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(tableName(), new String[]{"watchat"}, "id=?", new String[] { id }, null, null, null);
            if (cursor.moveToNext()) {
            	startTime = Long.valueOf(cursor.getString(cursor.getColumnIndex("watchat")));
            }
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "isHaveWatchData error");
        } finally {
            HttpUtils.closeQuietly(cursor);
        }
        return startTime;
    }

    /**
     * Appends a row without checking for an existing one with the same id, so callers that move an
     * entry delete it first; a null card or a card with a null type makes toContentValues throw,
     * which is logged, and nothing is written.
     */
    public void insert(final HomeCard oc) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = toContentValues(oc);
            db.insert(tableName(), null, cv);
            setDirty(true);
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "insert error");
        }
    }

    /**
     * Replaces the episode row and then moves the show's row, all inside one transaction on the
     * helper's database. The nested deleteById and insert calls get the same database from the
     * helper, so on this thread they join the transaction. If any step throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every write. When no row
     * exists for tvShowId, getContinueWatch returns null and insert(null) fails and logs inside
     * itself, so the transaction still commits with the episode written.
     */
    public void insertEpisodeVideo(String id, HomeCard oc, long watchAt, String tvShowId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(tableName(), "id=?", new String[] { id });
            ContentValues cv = toContentValues(oc);
            db.insert(tableName(), null, cv);
            // re-insert the show's entry so it moves to the end of the table
            HomeCard tvShowOc = (HomeCard)getContinueWatch(tvShowId);
            deleteById(tvShowId);
            insert(tvShowOc);
            setDirty(true);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "insertEpisodeVideo error");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The returns inside try still run the finally block, so the cursor is closed on both the true
     * and the false path.
     */
    public boolean isHaveWatchData(String id) {
        Cursor cursor = null;
        String sql = "select * from " + tableName() + " where id=?";
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "isHaveWatchData error");
        } finally {
            HttpUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Same existence check as isHaveWatchData, but against the tvShowId column.
     */
    public boolean isHaveTvShowIdContinueWatchData(String id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db
                    .query(tableName(), null, "tvShowId=?", new String[] { id }, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "isHaveTvShowIdContinueWatchData error");
        } finally {
            HttpUtils.closeQuietly(cursor);
        }
        return false;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * The update must come before the read-back so that the copy getContinueWatch returns already
     * carries the new position. The value is written as text, but the column's declared type
     * "long" gives it NUMERIC affinity in SQLite, so text such as "125" is stored as the integer
     * 125. The steps run outside a transaction: if no row has this id, nothing is updated and
     * insert(null) only logs, and a failing insert after deleteById leaves the entry removed.
     */
    public void updateWatchAt(String id, long second) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("watchat", String.valueOf(second));
            db.update(tableName(), cv, "id=?", new String[] { id });
            // re-insert the entry so it moves to the end of the table
            HomeCard oc = (HomeCard)getContinueWatch(id);
            deleteById(id);
            insert(oc);
            setDirty(true);
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "updataContinueWatch error");
        }
    }
    
    private static final String TAB_CONTINUE_WATCH_KIDS = DatabaseHelper.TAB_CONTINUE_WATCH_KIDS;

    private static final String TAB_CONTINUE_WATCH = DatabaseHelper.TAB_CONTINUE_WATCH;
    
    /**
     * Evaluated on every call, so switching kids mode redirects later reads and writes without
     * rebuilding the instance.
     */
    private String tableName(){
        String tableName = TAB_CONTINUE_WATCH;
        if (AppInfo.isKidsMode()) {
            tableName = TAB_CONTINUE_WATCH_KIDS;
        }
        return tableName;
    }
    
    /**
     * Columns and getters are not paired by name: actors holds getLinkUrl(), genre holds
     * getImageUrl(), tvShowId holds getAirDate(), and so on. fillResource applies the same pairs
     * in reverse, and both must change together, or a save-and-load round trip will move values
     * between fields.
     */
    private ContentValues toContentValues(HomeCard oc) {
        ContentValues cv = new ContentValues();
        cv.put("id", oc.getId());
        cv.put("name", oc.getName());
        cv.put("type", oc.getType().typeName());
        cv.put("image", oc.getLandscapeUrl());
        
        cv.put("imageHeight", oc.getLandscapeHeight());
        cv.put("imageWidth", oc.getLandscapeWidth());
        cv.put("bgImage", oc.getBigPicUrl());
        cv.put("bgImageHeight", oc.getBigPicHeight());
        cv.put("bgImageWidth", oc.getBigPicWidth());
        cv.put("languages", oc.getSubtitle());

        cv.put("actors", oc.getLinkUrl());
        cv.put("directors", oc.getGenre());
        cv.put("seasons", oc.getStudio());
        cv.put("episodes", oc.getDirector());
        cv.put("genre", oc.getImageUrl());
        cv.put("description", oc.getDescription());
        
        cv.put("detailUrl", oc.getEpisodeTitle());
        cv.put("publishTime", oc.getPublishTime());
        cv.put("duration", oc.getDuration());
        
        cv.put("watchat", oc.getWatchAt());
        cv.put("tvShowId", oc.getAirDate());
        cv.put("tvShowTitle", oc.getTvShowTitle());
        cv.put("originalLogo", oc.getLogoUrl());
        
        // This uses the same isKidsMode() check as tableName(), so the extra columns match the
        // table being written; putting a column that the table lacks would make the insert fail.
        if (AppInfo.isKidsMode()) {
            cv.put("ageBucket", oc.getAgeBuckets());
        } else { // and only the adult table has the live-program columns

        cv.put("startTimeLiveProg", oc.getResumePosition());
        cv.put("stopTimeLiveProg", oc.getLastPlayTime());
        cv.put("categoryLive", oc.getShareUrl());
        }
        cv.put("ratings", oc.getRating());
        cv.put("descriptors", oc.getDescriptors());

        return cv;
    }
    
    /**
     * Appends rather than replaces, so several cursors can feed one list in
     * getKidsAgeContinueWatchs; the cursor is left open for the caller to close.
     */
    private void readResources(Cursor cursor, List<OnlineResource> list) {
        while (cursor.moveToNext()) {
            HomeCard oc = new HomeCard();
            fillResource(oc, cursor);
            list.add(oc);
        }
    }
    
    /**
     * Column indexes are looked up by name on each call, so the method works for cursors from
     * either table.
     */
    private void fillResource(HomeCard oc, Cursor cursor) {
        oc.setId(cursor.getString(cursor.getColumnIndex("id")));
        oc.setName(cursor.getString(cursor.getColumnIndex("name")));
        // A type name not listed here leaves setType uncalled, so the card keeps whatever type a
        // new HomeCard starts with.
        String type = cursor.getString(cursor.getColumnIndex("type"));
        if ("movie_film".equals(type)) {
            oc.setType(ResourceType.FeedType.MOVIE_VIDEO);
        } else if ("tvshow_show".equals(type)) {
            oc.setType(ResourceType.RealType.TV_SHOW);
        } else if ("tvshow_episode".equals(type)) {
            oc.setType(ResourceType.FeedType.TV_EPISODE);
        } else if ("tvshow_season".equals(type)) {
            oc.setType(ResourceType.RealType.TV_SEASON);
        } else if ("tvshow_original".equals(type)) {
            oc.setType(ResourceType.RealType.TV_SHOW_ORIGINAL);
        } else if ("live_channel".equals(type)) {
            oc.setType(ResourceType.RealType.TV_CHANNEL);
        } else if ("live_program".equals(type)) {
            oc.setType(ResourceType.RealType.TV_PROGRAM);
        } else if ("shortvideo_video".equals(type)) {
            oc.setType(ResourceType.FeedType.SHORT_VIDEO);
        }
        
        oc.setLandscapeUrl(cursor.getString(cursor.getColumnIndex("image")));
        oc.setLandscapeHeight(cursor.getInt(cursor.getColumnIndex("imageHeight")));
        oc.setLandscapeWidth(cursor.getInt(cursor.getColumnIndex("imageWidth")));
        oc.setBigPicUrl(cursor.getString(cursor.getColumnIndex("bgImage")));
        oc.setBigPicHeight(cursor.getInt(cursor.getColumnIndex("bgImageHeight")));
        oc.setBigPicWidth(cursor.getInt(cursor.getColumnIndex("bgImageWidth")));
        oc.setSubtitle(cursor.getString(cursor.getColumnIndex("languages")));
        oc.setLinkUrl(cursor.getString(cursor.getColumnIndex("actors")));
        oc.setGenre(cursor.getString(cursor.getColumnIndex("directors")));
        oc.setStudio(cursor.getString(cursor.getColumnIndex("seasons")));
        oc.setDirector(cursor.getString(cursor.getColumnIndex("episodes")));
        oc.setImageUrl(cursor.getString(cursor.getColumnIndex("genre")));
        oc.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        oc.setEpisodeTitle(cursor.getString(cursor.getColumnIndex("detailUrl")));
        oc.setPublishTime(cursor.getString(cursor.getColumnIndex("publishTime")));
        oc.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        oc.setWatchAt(cursor.getLong(cursor.getColumnIndex("watchat")));
        oc.setAirDate(cursor.getString(cursor.getColumnIndex("tvShowId")));
        oc.setTvShowTitle(cursor.getString(cursor.getColumnIndex("tvShowTitle")));
        oc.setLogoUrl(cursor.getString(cursor.getColumnIndex("originalLogo")));
        // Only the kids table has ageBucket, so the column is read only when the cursor has it.
        if (cursor.getColumnIndex("ageBucket") != -1) {
        	oc.setAgeBuckets(cursor.getString(cursor.getColumnIndex("ageBucket")));
        } else { // and only the adult table has the live-program columns
        oc.setResumePosition(cursor.getLong(cursor.getColumnIndex("startTimeLiveProg")));
        oc.setLastPlayTime(cursor.getLong(cursor.getColumnIndex("stopTimeLiveProg")));
        oc.setShareUrl(cursor.getString(cursor.getColumnIndex("categoryLive")));
        }
        oc.setRating(cursor.getString(cursor.getColumnIndex("ratings")));
        oc.setDescriptors(cursor.getString(cursor.getColumnIndex("descriptors")));
    }
}
