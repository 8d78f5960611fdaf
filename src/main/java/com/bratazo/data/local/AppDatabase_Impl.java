/*
 * Room database implementation over two tables: auth_sessions, keyed by email, and
 * patient_health_cache, keyed by patientId. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and validates the version 1 schema. onOpen stores the opened database and starts
 * the invalidation tracker, which watches both tables. clearAllTables empties both tables in one
 * transaction, then checkpoints the log and vacuums. Each DAO accessor builds its implementation
 * lazily under this instance's lock and reuses it after that.
 */
package com.bratazo.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bratazo.data.local.dao.AuthSessionDao;
import com.bratazo.data.local.dao.AuthSessionDao_Impl;
import com.bratazo.data.local.dao.PatientHealthCacheDao;
import com.bratazo.data.local.dao.PatientHealthCacheDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked null check in authSessionDao only sees a DAO that another thread
  // has fully published.
  private volatile AuthSessionDao _authSessionDao;

  private volatile PatientHealthCacheDao _patientHealthCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. The two strings passed after the delegate are the
    // identity hash and the legacy hash. RoomOpenHelper compares them with the row stored in
    // room_master_table to detect a database whose schema differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The column types and NOT NULL flags here must match the expectations in onValidateSchema
        // exactly, or a freshly created database would fail its own validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `auth_sessions` (`email` TEXT NOT NULL, `accessToken` TEXT NOT NULL, `tokenType` TEXT NOT NULL, `expiresAtEpochMs` INTEGER NOT NULL, `patientId` TEXT NOT NULL, `syncedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`email`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `patient_health_cache` (`patientId` TEXT NOT NULL, `displayNameMasked` TEXT NOT NULL, `lastAnalysisEpochMs` INTEGER, `cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`patientId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2678a39d892c5ebefd4770d3e8dacf6a')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `auth_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `patient_health_cache`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Each registered callback is told that dropping both tables has discarded every
            // stored session and cache row.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The database is stored before the tracker is initialised and before user callbacks run,
        // so code reached from those callbacks can already use it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase db) {
        // Rebuilds the expected schema from the entity definitions. In each Column the fourth
        // argument is the column's position in the primary key. email has 1, so it is the only key
        // column, while 0 marks columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsAuthSessions = new HashMap<String, TableInfo.Column>(6);
        _columnsAuthSessions.put("email", new TableInfo.Column("email", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthSessions.put("accessToken", new TableInfo.Column("accessToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthSessions.put("tokenType", new TableInfo.Column("tokenType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthSessions.put("expiresAtEpochMs", new TableInfo.Column("expiresAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthSessions.put("patientId", new TableInfo.Column("patientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthSessions.put("syncedAtEpochMs", new TableInfo.Column("syncedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuthSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuthSessions = new TableInfo("auth_sessions", _columnsAuthSessions, _foreignKeysAuthSessions, _indicesAuthSessions);
        final TableInfo _existingAuthSessions = TableInfo.read(db, "auth_sessions");
        if (!_infoAuthSessions.equals(_existingAuthSessions)) {
          // Returning false makes RoomOpenHelper reject the database. The Expected and Found text
          // names the entity class, so the mismatch can be traced to its entity.
          return new RoomOpenHelper.ValidationResult(false, "auth_sessions(com.bratazo.data.local.entity.AuthSessionEntity).\n"
                  + " Expected:\n" + _infoAuthSessions + "\n"
                  + " Found:\n" + _existingAuthSessions);
        }
        final HashMap<String, TableInfo.Column> _columnsPatientHealthCache = new HashMap<String, TableInfo.Column>(4);
        _columnsPatientHealthCache.put("patientId", new TableInfo.Column("patientId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPatientHealthCache.put("displayNameMasked", new TableInfo.Column("displayNameMasked", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only nullable column in either table: notNull is false here, matching the INTEGER
        // declared without NOT NULL in createAllTables.
        _columnsPatientHealthCache.put("lastAnalysisEpochMs", new TableInfo.Column("lastAnalysisEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPatientHealthCache.put("cachedAtEpochMs", new TableInfo.Column("cachedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPatientHealthCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPatientHealthCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPatientHealthCache = new TableInfo("patient_health_cache", _columnsPatientHealthCache, _foreignKeysPatientHealthCache, _indicesPatientHealthCache);
        final TableInfo _existingPatientHealthCache = TableInfo.read(db, "patient_health_cache");
        if (!_infoPatientHealthCache.equals(_existingPatientHealthCache)) {
          return new RoomOpenHelper.ValidationResult(false, "patient_health_cache(com.bratazo.data.local.entity.PatientHealthCacheEntity).\n"
                  + " Expected:\n" + _infoPatientHealthCache + "\n"
                  + " Found:\n" + _existingPatientHealthCache);
        }
        // Reached only when both tables match. The first table that does not match ends the check
        // early.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2678a39d892c5ebefd4770d3e8dacf6a", "a9f4fd94747d2524ba25939f09405d5a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views. The
    // tracker therefore watches only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "auth_sessions","patient_health_cache");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, unless the database was built to allow main-thread
    // queries, because the deletes and VACUUM block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction covers both deletes. If the second delete throws, the first one is rolled
      // back as well.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `auth_sessions`");
      _db.execSQL("DELETE FROM `patient_health_cache`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always ended. When a delete threw,
      // setTransactionSuccessful was skipped, so ending the transaction rolls the deletes back.
      super.endTransaction();
      // A full write-ahead-log checkpoint moves the committed changes into the main database file.
      // The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when this method is called inside another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the type converter classes its implementation needs, so Room can check that
    // all of them were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AuthSessionDao.class, AuthSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PatientHealthCacheDao.class, PatientHealthCacheDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no automatic migrations, so this returns an empty list whatever spec map is given.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public AuthSessionDao authSessionDao() {
    // Double-checked locking. Once the DAO exists, the fast path skips the lock. The second check
    // inside the lock stops two threads from each creating their own DAO.
    if (_authSessionDao != null) {
      return _authSessionDao;
    } else {
      synchronized(this) {
        if(_authSessionDao == null) {
          _authSessionDao = new AuthSessionDao_Impl(this);
        }
        return _authSessionDao;
      }
    }
  }

  @Override
  public PatientHealthCacheDao patientHealthCacheDao() {
    // Uses the same lazy pattern as authSessionDao. Both accessors lock on this database instance,
    // so the first creation of either DAO waits on the other.
    if (_patientHealthCacheDao != null) {
      return _patientHealthCacheDao;
    } else {
      synchronized(this) {
        if(_patientHealthCacheDao == null) {
          _patientHealthCacheDao = new PatientHealthCacheDao_Impl(this);
        }
        return _patientHealthCacheDao;
      }
    }
  }
}
