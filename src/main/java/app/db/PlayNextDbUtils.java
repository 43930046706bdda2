/*
 * Writes and checks entries in the play_next table through one shared instance, using its own
 * DatabaseHelper on the same database file. Each method opens the database, runs one statement and
 * closes it again, and relies on the helper to reopen it on the next call.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.tv.bean.HomeCard;

public class PlayNextDbUtils {
    private DatabaseHelper dbHelper;
    
    private static PlayNextDbUtils instance;
    
    /**
     * The id is bound as a parameter rather than pasted into the SQL text.
     */
    private String playNextQuery = "select * from play_next where id=?";

    private boolean loaded = false;
    
    private PlayNextDbUtils(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public static synchronized PlayNextDbUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PlayNextDbUtils(context);
        }
        return instance;
    }
    
    public void deleteAll(){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                db.delete("play_next", null, null);
                db.close();
            }
        } catch (Exception e) {
            Log.e("PlayNextDBUtils", "deleteAll error");
        }
    }
    
    /**
     * Stores only the subset of HomeCard fields that the table holds, with the same
     * getAirDate()-to-tvShowId pairing as the continue-watching tables, and leaves
     * watchNextProgramId null. Rows are appended without a duplicate check.
     */
    public void insert(HomeCard oc) {
    	try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                ContentValues cv = new ContentValues();
                cv.put("id", oc.getId());
                cv.put("name", oc.getName());
                cv.put("type", oc.getType().typeName());
                cv.put("image", oc.getLandscapeUrl());
                cv.put("description", oc.getDescription());
                cv.put("tvShowId", oc.getAirDate());
                cv.put("tvShowTitle", oc.getTvShowTitle());
                cv.put("duration", oc.getDuration());
                cv.put("watchat", oc.getWatchAt());
                db.insert("play_next", null, cv);
                db.close();
            }
    	} catch (Exception e) {
            Log.e("PlayNextDBUtils", "insert error:"+e.getMessage());
    	}
    }
    
    /**
     * Returns true when at least one row has this id, and false when none does, when the database
     * is not open, or on any error.
     */
    public boolean isHavePlayNextData(String id){
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db.isOpen()){
                Cursor cursor = db.rawQuery(playNextQuery, new String[]{id});
                if(cursor.moveToNext()){
                    cursor.close();
                    db.close();
                    return true;
                }else{
                    cursor.close();
                    db.close();
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("PlayNextDBUtils", "isHavePlayNextData error");
        }
        return false;
    }
}
