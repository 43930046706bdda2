/*
 * Room database class for two tables, FunnelStatus and EventRecord. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and checks the schema at version 1, then hands it
 * to the configured SQLite helper factory. onOpen stores the open database and starts the
 * invalidation tracker, which watches both tables. clearAllTables empties both tables inside one
 * transaction.
 */
package com.torvitec.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FunnelDatabase_Impl extends FunnelDatabase {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The two strings after the delegate are the identity hash and
    // the legacy hash, which RoomOpenHelper compares with the value kept in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key spans funnelKey, status and timeOcc, so one funnel can hold many rows that
        // differ by status or time. With NOCASE, "abc" and "ABC" count as the same key when status
        // and timeOcc are also equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FunnelStatus` (`funnelKey` TEXT NOT NULL COLLATE NOCASE, `status` TEXT NOT NULL COLLATE NOCASE, `timeOcc` INTEGER NOT NULL COLLATE NOCASE, `timeExp` INTEGER NOT NULL COLLATE NOCASE, PRIMARY KEY(`funnelKey`, `status`, `timeOcc`))");
        // onValidateSchema expects an index with exactly this name and column, so renaming it here
        // alone would make validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_FunnelStatus_funnelKey` ON `FunnelStatus` (`funnelKey`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EventRecord` (`eventKey` TEXT NOT NULL COLLATE NOCASE, `timeOcc` INTEGER NOT NULL COLLATE NOCASE, `timeExp` INTEGER NOT NULL COLLATE NOCASE, PRIMARY KEY(`eventKey`, `timeOcc`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_EventRecord_eventKey` ON `EventRecord` (`eventKey`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored in row 42 must equal the first hash argument given to RoomOpenHelper, or
        // opening reports a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9042b2492fc5d8bd1e7a1bc6b8c41e94')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays. Registered callbacks
        // are then told a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `FunnelStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `EventRecord`");
        // mCallbacks is null when no callbacks were registered; the index loop visits each one in
        // order.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up before the user callbacks run, so they see
        // a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are removed before any migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The int in each Column is its place in the primary key, and 0 means not part of the key.
        // Here funnelKey=1, status=2 and timeOcc=3 follow PRIMARY KEY(...), while timeExp=0.
        final HashMap<String, TableInfo.Column> _columnsFunnelStatus = new HashMap<String, TableInfo.Column>(4);
        _columnsFunnelStatus.put("funnelKey", new TableInfo.Column("funnelKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFunnelStatus.put("status", new TableInfo.Column("status", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFunnelStatus.put("timeOcc", new TableInfo.Column("timeOcc", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFunnelStatus.put("timeExp", new TableInfo.Column("timeExp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFunnelStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFunnelStatus = new HashSet<TableInfo.Index>(1);
        _indicesFunnelStatus.add(new TableInfo.Index("index_FunnelStatus_funnelKey", false, Arrays.asList("funnelKey")));
        final TableInfo _infoFunnelStatus = new TableInfo("FunnelStatus", _columnsFunnelStatus, _foreignKeysFunnelStatus, _indicesFunnelStatus);
        // TableInfo.read takes the schema found on disk. Any difference in columns, types,
        // nullability, keys or indices fails the check, and the message shows both versions.
        final TableInfo _existingFunnelStatus = TableInfo.read(_db, "FunnelStatus");
        if (!_infoFunnelStatus.equals(_existingFunnelStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "FunnelStatus(com.torvitec.db.FunnelStatus).\n"
                  + " Expected:\n" + _infoFunnelStatus + "\n"
                  + " Found:\n" + _existingFunnelStatus);
        }
        // EventRecord is only checked once FunnelStatus has passed, because a mismatch above
        // returns early.
        final HashMap<String, TableInfo.Column> _columnsEventRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsEventRecord.put("eventKey", new TableInfo.Column("eventKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventRecord.put("timeOcc", new TableInfo.Column("timeOcc", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventRecord.put("timeExp", new TableInfo.Column("timeExp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventRecord = new HashSet<TableInfo.Index>(1);
        _indicesEventRecord.add(new TableInfo.Index("index_EventRecord_eventKey", false, Arrays.asList("eventKey")));
        final TableInfo _infoEventRecord = new TableInfo("EventRecord", _columnsEventRecord, _foreignKeysEventRecord, _indicesEventRecord);
        final TableInfo _existingEventRecord = TableInfo.read(_db, "EventRecord");
        if (!_infoEventRecord.equals(_existingEventRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "EventRecord(com.torvitec.db.EventRecord).\n"
                  + " Expected:\n" + _infoEventRecord + "\n"
                  + " Found:\n" + _existingEventRecord);
        }
        // Reached only when both tables match what this class expects.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9042b2492fc5d8bd1e7a1bc6b8c41e94", "d32bc15be605a02ea4a9ae312ae77ddc");
    // The database file is named by configuration.name and opened by whatever factory the
    // configuration provides.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables or views are declared. The tracker reports
    // changes to the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FunnelStatus","EventRecord");
  }

  @Override
  public void clearAllTables() {
    // Room refuses this call on the main thread unless the configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If either throws, setTransactionSuccessful is skipped
      // and endTransaction in finally rolls back both.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FunnelStatus`");
      _db.execSQL("DELETE FROM `EventRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

}
