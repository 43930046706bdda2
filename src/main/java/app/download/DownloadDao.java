/*
 * Reads and writes rows of the download_app table and maps each row to a DownloadRecord. Each read
 * opens a readable database from the shared DownloadDbHelper, while writes reuse one cached
 * writable handle that endTransaction drops.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Transaction calls share one cached writable database. Call beginTransaction, then
 * setTransactionSuccessful, then endTransaction on the same instance.
 */
public class DownloadDao {
    private Context context;
    private SQLiteDatabase writableDatabase;

    public DownloadDao(Context context) {
        this.context = context;
    }

    /**
     * Reads columns by name, so the cursor must come from a query over DownloadDbHelper.columns
     * and already be on a row. An empty resourceType leaves the record's field null.
     */
    private DownloadRecord cursorToRecord(Cursor cursor) {
        DownloadRecord record = new DownloadRecord();
        record.resourceId = cursor.getString(cursor.getColumnIndex("resourceId"));
        String type = cursor.getString(cursor.getColumnIndex("resourceType"));
        if (!TextUtils.isEmpty(type)){
            record.resourceType = type;
        }
        record.resourceName = cursor.getString(cursor.getColumnIndex("resourceName"));
        record.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        record.latestTime = cursor.getLong(cursor.getColumnIndex("latest_time"));
        // The state column stores an enum ordinal, so reordering DownloadState changes what
        // existing rows mean.
        record.state = stateFromOrdinal(cursor.getInt(cursor.getColumnIndex("state")));
        record.totalSize = cursor.getLong(cursor.getColumnIndex("allSize"));
        record.receivedSize = cursor.getLong(cursor.getColumnIndex("receivedSize"));
        record.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
        record.downloadTime = cursor.getInt(cursor.getColumnIndex("app_download_time"));
        record.logoUrl = cursor.getString(cursor.getColumnIndex("app_download_logo"));
        return record;
    }

    /**
     * Maps a stored ordinal back to its constant: 3 gives STATE_FINISHED. A value with no
     * constant, such as 9, gives STATE_STOPPED.
     */
    private DownloadState stateFromOrdinal(int ordinal) {
        for (DownloadState downloadState : DownloadState.values()) {
            if(downloadState.ordinal() == ordinal){
                return downloadState;
            }
        }
        return DownloadState.STATE_STOPPED;
    }

    private SQLiteDatabase getReadableDatabase() {
        DownloadDbHelper helper = DownloadDbHelper.getInstance(context);
        return helper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        // Opened once and kept until endTransaction clears it, so the transaction calls and any
        // deletes between them share one handle.
        if(writableDatabase == null) {
            DownloadDbHelper helper = DownloadDbHelper.getInstance(context);
            writableDatabase = helper.getWritableDatabase();
        }
        return writableDatabase;
    }

    public void beginTransaction() {
        writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
    }

    public void deleteByResourceId(String resourceId) {
        // A null or empty id returns at once and deletes nothing.
        if (TextUtils.isEmpty(resourceId)) {
            return;
        }
        getWritableDatabase().delete(
                "download_app",
                "resourceId=?",
                new String[]{resourceId}
        );
    }

    public void endTransaction() {
        writableDatabase.endTransaction();
        // Clearing the cached handle makes the next write fetch one from the helper again.
        writableDatabase = null;
    }

    public DownloadRecord queryByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return null;
        }
        // Sorts by newest sortId first. resourceId is UNIQUE in the table, so at most one row can
        // match.
        Cursor cursor = getReadableDatabase().query(
                "download_app", DownloadDbHelper.columns, "resourceId=?", new String[]{resourceId}, null, null, "sortId DESC"
        );
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return cursorToRecord(cursor);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public void setTransactionSuccessful() {
        writableDatabase.setTransactionSuccessful();
    }
}
