/*
 * Defines the schema of history.db at version 4: a search-word table capped by a trigger, and a
 * video watch-history table whose column names come from HISTORY_COLUMNS. getInstance lazily
 * builds a single helper on the application context, using double-checked locking on a volatile
 * field. onCreate writes the full current schema for new databases. onUpgrade walks an older
 * database forward one version at a time, adding the columns each later version introduced.
 */
package app.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class HistoryDbHelper extends SQLiteOpenHelper {
    /**
     * Order matters: onCreate reads these names by index 0 to 15, and queries pass this array as
     * the projection, so every column listed must exist in the table.
     */
    public static final String[] HISTORY_COLUMNS = new String[]{
            "sortId",
            "resourceId",
            "resourceType",
            "resourceName",
            "createTime",
            "imageUrl",
            "description",
            "duration",
            "viewCount",
            "watchAt",
            "youtubeId",
            "playWithYoutube",
            "channelId",
            "channelType",
            "channelName",
            "extras"};

    private static volatile HistoryDbHelper instance;

    private HistoryDbHelper(Context context) {
        // onUpgrade runs only when the stored version is below this number, so a new schema step
        // needs both a higher number and a matching branch there.
        super(context, "history.db", null, 4);
    }

    public static HistoryDbHelper getInstance(final Context context) {
        if (instance == null) {
            synchronized (HistoryDbHelper.class) {
                if (instance == null) {
                    // The application context is stored so the singleton outlives any single
                    // activity.
                    instance = new HistoryDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建搜索记录表
        String sql = "CREATE TABLE " + "SEARCH_HISTORY" + "(word varchar(100) primary key,searchTime LONG)";
        db.execSQL(sql);
        // After every insert, the trigger deletes every word except the six newest by searchTime;
        // "limit -1 offset 6" skips the first six rows and selects the rest. For example,
        // inserting a seventh word removes the oldest one.
        db.execSQL("create trigger history_limit after insert on " + "SEARCH_HISTORY"
                + " begin delete from " + "SEARCH_HISTORY"
                + " where word in(select word from " + "SEARCH_HISTORY"
                + " order by searchTime desc limit -1 offset 6); end");
        //创建观看历史记录表
        String createHistoryTableSQL = "CREATE TABLE " + "video_history_table" + "(" +
                HISTORY_COLUMNS[0] + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                HISTORY_COLUMNS[1] + " TEXT NOT NULL UNIQUE," +
                HISTORY_COLUMNS[2] + " TEXT NOT NULL," +
                HISTORY_COLUMNS[3] + " TEXT NOT NULL," +
                HISTORY_COLUMNS[4] + " INTEGER NOT NULL," +
                HISTORY_COLUMNS[5] + " TEXT DEFAULT NULL," +
                HISTORY_COLUMNS[6] + " TEXT DEFAULT NULL," +
                HISTORY_COLUMNS[7] + " INTEGER NOT NULL DEFAULT -1," +
                HISTORY_COLUMNS[8] + " INTEGER NOT NULL DEFAULT -1," +
                HISTORY_COLUMNS[9] + " INTEGER NOT NULL DEFAULT -1," +
                HISTORY_COLUMNS[10] + " TEXT DEFAULT NULL," +
                HISTORY_COLUMNS[11] + " INTEGER NOT NULL DEFAULT 0," +
                HISTORY_COLUMNS[12] + " TEXT DEFAULT NULL," +
                HISTORY_COLUMNS[13] + " TEXT DEFAULT NULL," +
                HISTORY_COLUMNS[14] + " TEXT DEFAULT NULL," +
                HISTORY_COLUMNS[15] + " TEXT DEFAULT NULL)";
        db.execSQL(createHistoryTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: oldVersion 2, newVersion 4. The version 2 step adds youtubeId and
        // playWithYoutube, the version 3 step adds the three channel columns, and the loop stops
        // at 4. Each step therefore runs once, in order.
        int version = oldVersion;
        while (version < newVersion) {
            if (version == 1) {
                // A database at version 1 lacks extras, which onCreate includes for new installs.
                db.execSQL("Alter table video_history_table add column extras TEXT ");
            } else if (version == 2) {
                db.execSQL("Alter table video_history_table add column youtubeId TEXT ");
                db.execSQL("Alter table video_history_table add column playWithYoutube INTEGER NOT NULL DEFAULT 0 ");
            } else if (version == 3) {
                db.execSQL("Alter table video_history_table add column channelId TEXT ");
                db.execSQL("Alter table video_history_table add column channelType TEXT ");
                db.execSQL("Alter table video_history_table add column channelName TEXT ");
            }
            version++;
        }
    }
}
