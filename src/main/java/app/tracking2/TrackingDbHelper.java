/*
 * Keeps tracking events in a local SQLite table until they are removed. saveMessage turns an event
 * into JSON with MxTracker.toJson, encrypts it with AesCrypto keyed by the app's package name, and
 * inserts it under its tmpId and logId. loadMessages reads every row back in tmpId order and
 * decrypts and parses each one with Gson. Rows that fail to decrypt or parse are deleted once the
 * cursor is closed. Errors go to Tracker.reportException instead of being thrown.
 */
package app.tracking2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.reflect.TypeToken;

import adapters.MapTypeAdapters;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tracking.Tracker;

import tracking2.MxTracker;

import tracker.LogEvent;

import util.crypto.AesCrypto;

public class TrackingDbHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Row cap used by saveMessage; zero or a negative value turns trimming off.
     */
    private int maxMessages;

    public TrackingDbHelper(Context context, int maxMessages) {
        super(context, "mx-tracking.db", null, 1);
        this.context = context;
        this.maxMessages = maxMessages;
    }

    /**
     * Runs on saveMessage's connection inside its transaction, so the count reflects that
     * transaction. COUNT always returns exactly one row, so no empty check is needed.
     */
    private long countMessages(SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.rawQuery("select count(tmpId) from messages", null);
            c.moveToFirst();
            return  c.getLong(0);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * The tmpIds are the keys of the array; the first failing delete ends the loop, and the
     * remaining rows stay until a later load.
     */
    private void deleteIds(SparseIntArray ids) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            for(int i=0, size=ids.size(); i<size; i++)
                deleteById(db, ids.keyAt(i));
        } catch (Exception e) {
            Tracker.reportException(e);
        }
    }

    static int deleteById(SQLiteDatabase db, int tmpId) {
        return db.delete("messages", "tmpId = ?", new String[] { String.valueOf(tmpId) });
    }

    public int getMaxTmpId() {
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery("SELECT MAX(tmpId) from messages", null);
            if (c == null || !c.moveToFirst())
                return 1;
            return c.getInt(0);
        } catch (Exception e) {
            Tracker.reportException(e);
            return 1;
        } finally {
            if(c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void saveMessage(LogEvent event) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                long count = countMessages(db);
                int max = maxMessages;
                // With max 100: at 100 rows nothing is dropped and the insert makes 101; at 101
                // the lowest tmpId is dropped first, so the count then holds at 101.
                if (max > 0 && count > max)
                    db.execSQL("DELETE FROM messages WHERE tmpId = (SELECT MIN(tmpId) FROM messages);");
                String jsonObj = AesCrypto.encryptString(MxTracker.toJson(event), context.getPackageName());
                db.execSQL("INSERT INTO messages VALUES (?, ?, ?)",
                        new Object[] {event.tmpId, event.logId, jsonObj});
                // Without this mark endTransaction rolls back, so a failed insert, for example a
                // duplicate tmpId or logId, also undoes the trim above.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Tracker.reportException(e);
        }
    }

    public List<LogEvent> loadMessages() {
        Cursor c = null;
        LinkedList<LogEvent> events = new LinkedList<>();
        SparseIntArray corruptIds = new SparseIntArray();
        try {
            c = getReadableDatabase().query("messages", null, null, null, null, null, "tmpId ASC");
            int jsonObjIndex = c.getColumnIndex("jsonObj");
            int tmpIdIndex = c.getColumnIndex("tmpId");
            Gson gson = new GsonBuilder().registerTypeAdapter(
                    new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapters.MapFactory()).create();
            String packageName = context.getPackageName();
            while (c.moveToNext()) {
                // -1 means the id itself could not be read, so that row cannot be queued for
                // deletion.
                int tmpId = -1;
                try {
                    tmpId = c.getInt(tmpIdIndex);
                    LogEvent event = gson.fromJson(AesCrypto.decryptHex(
                            c.getString(jsonObjIndex), packageName), LogEvent.class);
                    event.tmpId = tmpId;
                    // Events that checkCorrectness turns into null are skipped, but unlike rows
                    // that throw, they stay in the table.
                    event = event.checkCorrectness();
                    if (event != null)
                        events.add(event);
                } catch (Exception e) {
                    if (tmpId != -1)
                        corruptIds.put(tmpId, tmpId);
                    Tracker.reportException(e);
                }
            }
        } catch (Exception e) {
            Tracker.reportException(e);
        } finally {
            if(c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Tracker.reportException(e);
                }
            }
        }
        // Deletion waits until the cursor is closed; keying by tmpId lists each row only once.
        if (corruptIds.size() > 0)
            deleteIds(corruptIds);
        return events;
    }

    public void removeMessage(LogEvent event) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            deleteById(db, event.tmpId);
        } catch (Exception e) {
            Tracker.reportException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tmpId is the primary key that ordering, trimming and deletes rely on; logId is unique,
        // so saving the same logId twice fails and is rolled back.
        db.execSQL("CREATE TABLE messages(" +
                "tmpId\t\t\t\tINTEGER \tNOT NULL PRIMARY KEY ," +
                "logId\t\t\tTEXT\t\tNOT NULL UNIQUE," +
                "jsonObj\t\t\tTEXT\t\tNOT NULL " +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
