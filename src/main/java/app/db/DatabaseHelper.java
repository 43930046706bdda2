/*
 * Creates and upgrades the app's SQLite file with four tables: a watch list, the adult and kids
 * continue-watching lists, and a play-next list. onCreate builds the full current schema, and
 * onUpgrade brings an older file to the same schema starting from its old version number. Only the
 * adult continue-watching table has the three live-program columns, and only the kids table has
 * ageBucket; ContinueWatchDbUtils chooses which columns to write and read according to this
 * difference.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAB_WATCH_LIST = "watchlist";

    public static final String TAB_CONTINUE_WATCH = "continuewatchlist";
    
    public static final String TAB_CONTINUE_WATCH_KIDS = "kids_continuewatchlist";
    
    private static final String DB_NAME = "mxplayertv.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files the next time
     * the database is opened.
     */
    private static final int version = 4;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table declares a primary key, so rows with the same id can coexist.
        String watchList = "create table if not exists watchlist(id TEXT, name TEXT,type TEXT,image TEXT,imageHeight integer,imageWidth integer,bgImage TEXT,bgImageHeight integer,bgImageWidth integer,languages TEXT,actors TEXT,directors TEXT,seasons TEXT,episodes TEXT,genre TEXT,description TEXT,detailUrl TEXT,publishTime TEXT,ratings TEXT,descriptors TEXT)";
        db.execSQL(watchList);
        String continueWatchList = "create table if not exists continuewatchlist(id TEXT, name TEXT,type TEXT,image TEXT,imageHeight integer,imageWidth integer,bgImage TEXT,bgImageHeight integer,bgImageWidth integer,languages TEXT,actors TEXT,directors TEXT,seasons TEXT,episodes TEXT,genre TEXT,duration long,watchat long,description TEXT,detailUrl TEXT,publishTime TEXT,tvShowId TEXT,tvShowTitle TEXT,originalLogo TEXT,ratings TEXT,descriptors TEXT,startTimeLiveProg long,stopTimeLiveProg long,categoryLive TEXT)";
        db.execSQL(continueWatchList);

        String kidsContinueWatchList = "create table if not exists kids_continuewatchlist(id TEXT, name TEXT,type TEXT,image TEXT,imageHeight integer,imageWidth integer,bgImage TEXT,bgImageHeight integer,bgImageWidth integer,languages TEXT,actors TEXT,directors TEXT,seasons TEXT,episodes TEXT,genre TEXT,duration long,watchat long,description TEXT,detailUrl TEXT,publishTime TEXT,tvShowId TEXT,tvShowTitle TEXT,originalLogo TEXT,ageBucket TEXT,ratings TEXT,descriptors TEXT)";
        db.execSQL(kidsContinueWatchList);

        String playNext = "create table if not exists play_next(id TEXT, name TEXT,type TEXT,image TEXT,description TEXT,tvShowId TEXT,tvShowTitle TEXT,duration long,watchat long,watchNextProgramId long)";
        db.execSQL(playNext);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case takes its version straight to 4 and ends without falling through, so later
        // versions' steps are repeated inside the earlier cases. A file at version 1, for example,
        // runs only case 1, which creates the kids and play-next tables and adds the rating,
        // descriptor and live-program columns. A new version needs its steps added to every case.
        // Only oldVersion is examined, and a version outside 1 to 3 changes nothing.
        switch (oldVersion) {
        case 1:
            // The kids table is created with ratings and descriptors already present, which is why
            // case 1, unlike case 2, adds those columns only to the other two tables.
            String kidsContinueWatchList = "create table if not exists kids_continuewatchlist(id TEXT, name TEXT,type TEXT,image TEXT,imageHeight integer,imageWidth integer,bgImage TEXT,bgImageHeight integer,bgImageWidth integer,languages TEXT,actors TEXT,directors TEXT,seasons TEXT,episodes TEXT,genre TEXT,duration long,watchat long,description TEXT,detailUrl TEXT,publishTime TEXT,tvShowId TEXT,tvShowTitle TEXT,originalLogo TEXT,ageBucket TEXT,ratings TEXT,descriptors TEXT)";
            db.execSQL(kidsContinueWatchList);

        	String playNext = "create table if not exists play_next(id TEXT, name TEXT,type TEXT,image TEXT,description TEXT,tvShowId TEXT,tvShowTitle TEXT,duration long,watchat long,watchNextProgramId long)";
            db.execSQL(playNext);
            
            db.execSQL("ALTER TABLE watchlist ADD COLUMN ratings TEXT");
            db.execSQL("ALTER TABLE watchlist ADD COLUMN descriptors TEXT");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN ratings TEXT");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN descriptors TEXT");
            
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN startTimeLiveProg long");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN stopTimeLiveProg long");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN categoryLive TEXT");
            break;
        case 2:
            db.execSQL("create table if not exists play_next(id TEXT, name TEXT,type TEXT,image TEXT,description TEXT,tvShowId TEXT,tvShowTitle TEXT,duration long,watchat long,watchNextProgramId long)");
            db.execSQL("ALTER TABLE watchlist ADD COLUMN ratings TEXT");
            db.execSQL("ALTER TABLE watchlist ADD COLUMN descriptors TEXT");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN ratings TEXT");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN descriptors TEXT");
            db.execSQL("ALTER TABLE kids_continuewatchlist ADD COLUMN ratings TEXT");
            db.execSQL("ALTER TABLE kids_continuewatchlist ADD COLUMN descriptors TEXT");
            
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN startTimeLiveProg long");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN stopTimeLiveProg long");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN categoryLive TEXT");
            break;
        // At version 3 every table and column already existed except the live-program columns on
        // the adult continue-watching table.
        case 3:
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN startTimeLiveProg long");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN stopTimeLiveProg long");
            db.execSQL("ALTER TABLE continuewatchlist ADD COLUMN categoryLive TEXT");
        }
    }
}
