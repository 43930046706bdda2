/*
 * Keeps a local watchlist of cards in the SQLite table "watchlist" through one shared instance.
 * insert and deleteById write rows and raise the change flag. getAll reads every row back into
 * HomeCard objects through readResource and clears the flag, so callers can check isDataChanged to
 * decide whether to reload. Each method opens the database, closes it before returning, and logs
 * and swallows any exception instead of throwing it.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;

import java.util.ArrayList;
import java.util.List;

import app.tv.bean.HomeCard;

public class WatchListDbUtils {

    /**
     * Created on the first getInstance call and then shared by every later caller.
     */
    private static WatchListDbUtils instance;
    private DatabaseHelper dbHelper;
    /**
     * Used by isInWatchlist, with the id bound as a query parameter.
     */
    private String selectByIdSql = "select * from watchlist where id=?";
    // Set when the table is written to, cleared once it has been read in full
    private boolean dataChanged = false;

    private WatchListDbUtils(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The helper keeps the
     * context from the first call, and contexts passed on later calls are ignored.
     */
    public static synchronized WatchListDbUtils getInstance(Context context) {
        if(instance==null){
            instance = new WatchListDbUtils(context);
        }
        return instance;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    private void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * Column names do not always match the card fields stored in them; for example, "actors" holds
     * the link URL and "genre" holds the image URL. readResource reverses this exact pairing, so
     * any change here must be mirrored there. A null card or null type throws inside the try block
     * and is only logged.
     */
    public void insert(HomeCard homeCard){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                ContentValues values = new ContentValues();
                values.put("id", homeCard.getId());
                values.put("name", homeCard.getName());
                values.put("type", homeCard.getType().typeName());
                values.put("image", homeCard.getLandscapeUrl());
                values.put("imageHeight", homeCard.getLandscapeHeight());
                values.put("imageWidth", homeCard.getLandscapeWidth());
                values.put("bgImage", homeCard.getBigPicUrl());
                values.put("bgImageHeight", homeCard.getBigPicHeight());
                values.put("bgImageWidth", homeCard.getBigPicWidth());
                values.put("languages", homeCard.getSubtitle());
                values.put("actors", homeCard.getLinkUrl());
                values.put("directors", homeCard.getGenre());
                values.put("seasons", homeCard.getStudio());
                values.put("episodes", homeCard.getDirector());
                values.put("genre", homeCard.getImageUrl());
                values.put("description", homeCard.getDescription());
                values.put("detailUrl", homeCard.getEpisodeTitle());
                values.put("publishTime", homeCard.getPublishTime());

                // The return value is not checked, so an insert that SQLite rejects without
                // throwing still raises the change flag.
                db.insert("watchlist", null, values);
                db.close();
                setDataChanged(true);
            }
        }catch (Exception e){
            Log.e("WatchListDBUtils", "insert error:" + e.getMessage());
        }
    }

    public void deleteById(String id){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                // Deleting an id that is not in the table removes nothing but still raises the
                // change flag.
                db.delete("watchlist", "id=?", new String[]{id});
                db.close();
                setDataChanged(true);
            }
        }catch (Exception e){
            Log.e("WatchListDBUtils", "deleteAtId error");
        }
    }

    /**
     * Returns true when at least one row has this id. It returns false when the database is not
     * open or when any exception occurs.
     */
    public boolean isInWatchlist(String id){
        try {
            boolean isHave = false;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db.isOpen()){
                Cursor cursor = db.rawQuery(selectByIdSql, new String[]{id});
                if(cursor.moveToNext()){
                    isHave = true;
                }
                cursor.close();
                db.close();
            }
            return isHave;
        }catch (Exception e){
            Log.e("WatchListDBUtils", "isHaveWatchData error");
            return false;
        }
    }

    /**
     * Returns null when the database is not open or the query throws, and an empty list for an
     * empty table. If reading a row throws, the rows read so far are returned and the flag stays
     * set. The flag is cleared only after every row has been read.
     */
    public List<OnlineResource> getAll(){
        List<OnlineResource> list = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db.isOpen()){
                Cursor cursor = db.query("watchlist",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                list = new ArrayList<>();
                while (cursor.moveToNext()){
                    HomeCard homeCard = new HomeCard();
                    readResource(homeCard, cursor);
                    list.add(homeCard);
                }
                cursor.close();
                db.close();
                setDataChanged(false);
            }
        }catch (Exception e){
            Log.d("WatchListDBUtils", "getAllWatchlist error");
        }
        return list;
    }

    /**
     * Fills the card from the cursor's current row, using the reverse of the column pairing in
     * insert.
     */
    private void readResource(HomeCard homeCard, Cursor cursor) {
        homeCard.setId(cursor.getString(cursor.getColumnIndex("id")));
        homeCard.setName(cursor.getString(cursor.getColumnIndex("name")));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // Only these five stored type strings set a type. Any other value, including null, leaves
        // the card's type as a new HomeCard has it.
        if ("movie_film".equals(type)) {
            homeCard.setType(ResourceType.FeedType.MOVIE_VIDEO);
        } else if ("tvshow_show".equals(type)) {
            homeCard.setType(ResourceType.RealType.TV_SHOW);
        } else if ("tvshow_episode".equals(type)) {
            homeCard.setType(ResourceType.FeedType.TV_EPISODE);
        } else if ("tvshow_season".equals(type)) {
            homeCard.setType(ResourceType.RealType.TV_SEASON);
        } else if ("tvshow_original".equals(type)) {
            homeCard.setType(ResourceType.RealType.TV_SHOW_ORIGINAL);
        }
        homeCard.setLandscapeUrl(cursor.getString(cursor.getColumnIndex("image")));
        homeCard.setLandscapeHeight(cursor.getInt(cursor.getColumnIndex("imageHeight")));
        homeCard.setLandscapeWidth(cursor.getInt(cursor.getColumnIndex("imageWidth")));
        homeCard.setBigPicUrl(cursor.getString(cursor.getColumnIndex("bgImage")));
        homeCard.setBigPicHeight(cursor.getInt(cursor.getColumnIndex("bgImageHeight")));
        homeCard.setBigPicWidth(cursor.getInt(cursor.getColumnIndex("bgImageWidth")));
        homeCard.setSubtitle(cursor.getString(cursor.getColumnIndex("languages")));
        homeCard.setLinkUrl(cursor.getString(cursor.getColumnIndex("actors")));
        homeCard.setGenre(cursor.getString(cursor.getColumnIndex("directors")));
        homeCard.setStudio(cursor.getString(cursor.getColumnIndex("seasons")));
        homeCard.setDirector(cursor.getString(cursor.getColumnIndex("episodes")));
        homeCard.setImageUrl(cursor.getString(cursor.getColumnIndex("genre")));
        homeCard.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        homeCard.setEpisodeTitle(cursor.getString(cursor.getColumnIndex("detailUrl")));
        homeCard.setPublishTime(cursor.getString(cursor.getColumnIndex("publishTime")));

    }

}
