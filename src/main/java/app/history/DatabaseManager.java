/*
 * Shares one SQLiteDatabase among callers by counting references. initializeInstance stores the
 * helper once, and getInstance throws until it has run. Each openReadable or openWritable call
 * increments the count and opens the database only when the count goes from zero to one. Each
 * release decrements it and closes the database, ending any open transaction first, when it
 * returns to zero. Callers must pair every open with exactly one release; the instance methods are
 * synchronized, so counting and opening happen as one step.
 */
package app.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager instance;
    /**
     * Set only by the first initializeInstance call; a helper passed to any later call is ignored.
     */
    private static SQLiteOpenHelper helper;

    /**
     * Number of opens not yet matched by a release; the database is opened at 0 to 1 and closed at
     * 1 to 0.
     */
    private AtomicInteger refCount = new AtomicInteger();
    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    public synchronized void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized void release() {
        // Only the release that brings the count back to zero closes the database; earlier
        // releases leave the shared handle open for other holders.
        if (refCount.decrementAndGet() == 0) {
            if (database != null && database.isOpen()) {
                try {
                    if (database.inTransaction()) {
                        // An open transaction is ended before close; without a
                        // setTransactionSuccessful call its changes are rolled back.
                        database.endTransaction();
                    }
                    database.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Open readable database.
     */
    public synchronized SQLiteDatabase openReadable() {
        // The first opener decides the mode: if a readable handle is already held, a later
        // openWritable returns that same handle without reopening.
        if (refCount.incrementAndGet() == 1) {
            // Opening new database
            database = helper.getReadableDatabase();
        }

        return database;
    }

    /**
     * Open writable database.
     */
    public synchronized SQLiteDatabase openWritable() {
        if (refCount.incrementAndGet() == 1) {
            // Opening new database
            database = helper.getWritableDatabase();
        }

        return database;
    }
}
