/*
 * Process-wide SQLite helper for app_download.db at schema version 1. getInstance builds it once
 * and keeps the application context. SQLiteOpenHelper calls onCreate to make the table and index
 * when the database is first created.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    private static volatile DownloadDbHelper instance;
    /**
     * The projection DownloadDao queries with. Every name here must match a column made in
     * createTables.
     */
    public static final String[] columns = {
            "sortId",
            "resourceId",
            "resourceType",
            "resourceName",
            "createTime",
            "state",
            "allSize",
            "receivedSize",
            "app_download_time",
            "latest_time",
            "downloadUrl",
            "app_download_logo",
    };
    public DownloadDbHelper(Context context) {
        super(context, "app_download.db", null, 1);
    }

    private void createTables(SQLiteDatabase db){
        // resourceId is NOT NULL and UNIQUE, so a second row with the same id is rejected. sortId
        // auto-increments and orders query results.
        db.execSQL("CREATE TABLE IF NOT EXISTS download_app(sortId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,resourceId TEXT NOT NULL UNIQUE,resourceType TEXT DEFAULT NULL,resourceName TEXT DEFAULT NULL,createTime INTEGER NOT NULL,state INTEGER NOT NULL DEFAULT 0, allSize INTEGER NOT NULL DEFAULT 0, receivedSize INTEGER NOT NULL DEFAULT 0, app_download_time INTEGER NOT NULL DEFAULT 0, latest_time INTEGER NOT NULL DEFAULT 0, downloadUrl TEXT DEFAULT NULL,app_download_logo TEXT DEFAULT NULL)");
        db.execSQL("CREATE INDEX resource_ids ON download_app (resourceId)");
    }

    public static DownloadDbHelper getInstance(Context context){
        // The volatile field lets this unlocked check see a fully built instance. The second check
        // inside the lock stops two threads from each building one.
        if(instance == null){
            synchronized (DownloadDbHelper.class){
                if(instance == null){
                    instance = new DownloadDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
