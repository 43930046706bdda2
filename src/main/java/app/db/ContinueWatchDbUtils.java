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

/**
 * Singleton over the continue-watch tables. Reads and writes go to the adult or kids table
 * according to kids mode at the moment of each call, so switching modes switches which list is
 * seen. Failures are logged and swallowed, and callers get null, an empty list, 0 or false instead
 * of an exception.
 */
public class ContinueWatchDbUtils {
    private DatabaseHelper dbHelper;
    private static ContinueWatchDbUtils instance;

    /**
     * Set after every write and cleared after a successful full list read, so true means the
     * stored list changed since it was last loaded.
     */
    private boolean dirty = false;

    private ContinueWatchDbUtils(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Only the first call's context is used. Later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized ContinueWatchDbUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ContinueWatchDbUtils(context);
        }
        return instance;
    }

    /**
     * Clears both tables whatever the current mode.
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

    public void deleteById(String id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(tableName(), "id=?", new String[] { id });
            setDirty(true);
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "deleteAtId error");
        }
    }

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
     * Returns null when no row has this id or the query fails.
     */
    public OnlineResource getContinueWatch(String id) {
        Log.e("ContinueWatchDBUtils", "getContinueWatch");
        Cursor cusor = null;
        HomeCard oc = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cusor = db.query(tableName(), null, "id=?", new String[] { id }, null, null, null);
            if (cusor.moveToNext()) {
                oc = new HomeCard();
                fillResource(oc, cusor);
            }
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        } finally {
            HttpUtils.closeQuietly(cusor);
        }
        return oc;
    }
    
    /**
     * When several rows share the show id, only the first row of the cursor is returned.
     */
    public OnlineResource getContinueWatchByTvShowId(String id) {
        Log.e("ContinueWatchDBUtils", "getContinueWatchBeanAtTvShowId");
        Cursor cusor = null;
        HomeCard oc = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cusor = db.query(tableName(), null, "tvShowId=?", new String[] { id }, null, null,
                null);
            if (cusor.moveToNext()) {
                oc = new HomeCard();
                fillResource(oc, cusor);
            }
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        } finally {
            HttpUtils.closeQuietly(cusor);
        }
        return oc;
    }

    /**
     * Returns an empty list on failure. The dirty flag is cleared only when the read succeeds.
     */
    public List<OnlineResource> getAllContinueWatch() {
        Log.e("ContinueWatchDBUtils", "getContinueWatchs");
        List<OnlineResource> list = new ArrayList<OnlineResource>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cusor = null;
            try {
                cusor = db.query(tableName(), null, null, null, null, null, null);
                while (cusor.moveToNext()) {
                    HomeCard oc = new HomeCard();
                    fillResource(oc, cusor);
                    list.add(oc);
                }
            } finally {
                HttpUtils.closeQuietly(cusor);
            }
            setDirty(false);
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        }

        return list;
    }

    /**
     * Always reads the kids table, whatever the current mode. An empty bucket setting is treated
     * as "A,B,C", which reads every row with no filter. Otherwise each comma-separated bucket is
     * matched as a substring of the stored ageBucket. For example, "A,C" runs two queries, "%A%"
     * then "%C%", and a row stored as "A,C" is found by both.
     */
    public List<OnlineResource> getKidsAgeContinueWatchs() {
        Log.e("ContinueWatchDBUtils", "getKidsAgeContinueWatchs");
        List<OnlineResource> list = new ArrayList<OnlineResource>();
        Cursor cusor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                String ageBucket = AppInfo.getKidsAgeBuckets();
                if (TextUtils.isEmpty(ageBucket)) {
                    ageBucket = "A,B,C";
                }
                if (ageBucket.equals("A,B,C")) {
                    cusor = db.query(TAB_CONTINUE_WATCH_KIDS, null, null, null, null, null, null);
                    readResources(cusor, list);
                }else if (ageBucket.length() > 1){
                    String[] ss = ageBucket.split(",");
                    for (int i = 0; i < ss.length; i++) {
                        cusor = db.query(TAB_CONTINUE_WATCH_KIDS, null, "ageBucket like ?",
                            new String[] { "%"+ss[i]+"%" }, null, null, null);
                        readResources(cusor, list);
                        // Each loop cursor is closed before the next query replaces it, and the
                        // finally block closes the last one again.
                        HttpUtils.closeQuietly(cusor);
                    }
                    // a row can match several buckets, so the merged result may hold duplicates
                    list = CollectionUtils.removeDuplicates(list);
                }else {
                    // A one-character setting such as "B" needs no split and no duplicate removal.
                    cusor = db.query(TAB_CONTINUE_WATCH_KIDS, null, "ageBucket like ?",
                        new String[] { "%"+ageBucket+"%" }, null, null, null);
                    readResources(cusor, list);
                }
            } finally {
                HttpUtils.closeQuietly(cusor);
            }
            setDirty(false);
        } catch (Exception e) {
            Log.d("ContinueWatchDBUtils", "");
        }

        return list;
    }

    /**
     * Returns 0 when there is no row, the stored value is null or not a number, or the query
     * fails. The column is read as text and parsed to a long.
     */
    public long getWatchAt(String id) {
    	long startTime = 0;
        Cursor cusor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cusor = db.query(tableName(), new String[]{"watchat"}, "id=?", new String[] { id }, null, null, null);
            if (cusor.moveToNext()) {
            	startTime = Long.valueOf(cusor.getString(cusor.getColumnIndex("watchat")));
            }
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "isHaveWatchData error");
        } finally {
            HttpUtils.closeQuietly(cusor);
        }
        return startTime;
    }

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

    public void insertEpisodeVideo(String id, HomeCard oc, long id2, String tvShowId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // getWritableDatabase returns the same database object each time, so the delete, the
            // insert and the show-entry move all run inside this transaction. An exception thrown
            // here skips setTransactionSuccessful, and endTransaction then rolls back.
            db.beginTransaction();
            // Deleting by id before inserting keeps at most one row per episode id.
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
     * The return inside try still runs the finally, so the cursor is closed on both paths.
     */
    public boolean isHaveWatchData(String id) {
        Cursor cusor = null;
        String sql = "select * from " + tableName() + " where id=?";
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cusor = db.rawQuery(sql, new String[] { id });
            if (cusor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "isHaveWatchData error");
        } finally {
            HttpUtils.closeQuietly(cusor);
        }
        return false;
    }

    public boolean isHaveTvShowIdContinueWatchData(String id) {
        Cursor cusor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cusor = db
                    .query(tableName(), null, "tvShowId=?", new String[] { id }, null, null, null);
            if (cusor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("ContinueWatchDBUtils", "isHaveTvShowIdContinueWatchData error");
        } finally {
            HttpUtils.closeQuietly(cusor);
        }
        return false;
    }

    public void setDirty(boolean id) {
        dirty = id;
    }

    /**
     * The position is stored as a decimal string, which getWatchAt parses back.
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
     * Evaluated on every call, so a mode change between two calls of one operation sends them to
     * different tables.
     */
    private String tableName(){
        String tableName = TAB_CONTINUE_WATCH;
        if (AppInfo.isKidsMode()) {
            tableName = TAB_CONTINUE_WATCH_KIDS;
        }
        return tableName;
    }
    
    /**
     * Column names do not match the getters they store. For example, actors holds the link URL and
     * tvShowId holds the air date. fillResource reads each column back into the matching setter,
     * so the two methods must change together.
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
        
        // Only the kids table has an ageBucket column.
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
    
    private void readResources(Cursor cursor, List<OnlineResource> list) {
        while (cursor.moveToNext()) {
            HomeCard oc = new HomeCard();
            fillResource(oc, cursor);
            list.add(oc);
        }
    }
    
    /**
     * An unrecognised type string leaves the card's type unset.
     */
    private void fillResource(HomeCard oc, Cursor cusor) {
        oc.setId(cusor.getString(cusor.getColumnIndex("id")));
        oc.setName(cusor.getString(cusor.getColumnIndex("name")));
        String type = cusor.getString(cusor.getColumnIndex("type"));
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
        
        oc.setLandscapeUrl(cusor.getString(cusor.getColumnIndex("image")));
        oc.setLandscapeHeight(cusor.getInt(cusor.getColumnIndex("imageHeight")));
        oc.setLandscapeWidth(cusor.getInt(cusor.getColumnIndex("imageWidth")));
        oc.setBigPicUrl(cusor.getString(cusor.getColumnIndex("bgImage")));
        oc.setBigPicHeight(cusor.getInt(cusor.getColumnIndex("bgImageHeight")));
        oc.setBigPicWidth(cusor.getInt(cusor.getColumnIndex("bgImageWidth")));
        oc.setSubtitle(cusor.getString(cusor.getColumnIndex("languages")));
        oc.setLinkUrl(cusor.getString(cusor.getColumnIndex("actors")));
        oc.setGenre(cusor.getString(cusor.getColumnIndex("directors")));
        oc.setStudio(cusor.getString(cusor.getColumnIndex("seasons")));
        oc.setDirector(cusor.getString(cusor.getColumnIndex("episodes")));
        oc.setImageUrl(cusor.getString(cusor.getColumnIndex("genre")));
        oc.setDescription(cusor.getString(cusor.getColumnIndex("description")));
        oc.setEpisodeTitle(cusor.getString(cusor.getColumnIndex("detailUrl")));
        oc.setPublishTime(cusor.getString(cusor.getColumnIndex("publishTime")));
        oc.setDuration(cusor.getLong(cusor.getColumnIndex("duration")));
        oc.setWatchAt(cusor.getLong(cusor.getColumnIndex("watchat")));
        oc.setAirDate(cusor.getString(cusor.getColumnIndex("tvShowId")));
        oc.setTvShowTitle(cusor.getString(cusor.getColumnIndex("tvShowTitle")));
        oc.setLogoUrl(cusor.getString(cusor.getColumnIndex("originalLogo")));
        // Only the kids table has ageBucket, so the column is read only when the cursor has it.
        if (cusor.getColumnIndex("ageBucket") != -1) {
        	oc.setAgeBuckets(cusor.getString(cusor.getColumnIndex("ageBucket")));
        } else { // and only the adult table has the live-program columns
        oc.setResumePosition(cusor.getLong(cusor.getColumnIndex("startTimeLiveProg")));
        oc.setLastPlayTime(cusor.getLong(cusor.getColumnIndex("stopTimeLiveProg")));
        oc.setShareUrl(cusor.getString(cusor.getColumnIndex("categoryLive")));
        }
        oc.setRating(cusor.getString(cusor.getColumnIndex("ratings")));
        oc.setDescriptors(cusor.getString(cusor.getColumnIndex("descriptors")));
    }
}
