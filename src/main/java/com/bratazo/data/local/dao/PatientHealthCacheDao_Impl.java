package com.bratazo.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bratazo.data.local.entity.PatientHealthCacheEntity;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PatientHealthCacheDao_Impl implements PatientHealthCacheDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final EntityUpsertionAdapter<PatientHealthCacheEntity> __upsertionAdapterOfPatientHealthCacheEntity;

  public PatientHealthCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM patient_health_cache";
        return _query;
      }
    };
    this.__upsertionAdapterOfPatientHealthCacheEntity = new EntityUpsertionAdapter<PatientHealthCacheEntity>(new EntityInsertionAdapter<PatientHealthCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `patient_health_cache` (`patientId`,`displayNameMasked`,`lastAnalysisEpochMs`,`cachedAtEpochMs`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PatientHealthCacheEntity entity) {
        statement.bindString(1, entity.getPatientId());
        statement.bindString(2, entity.getDisplayNameMasked());
        if (entity.getLastAnalysisEpochMs() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getLastAnalysisEpochMs());
        }
        statement.bindLong(4, entity.getCachedAtEpochMs());
      }
    }, new EntityDeletionOrUpdateAdapter<PatientHealthCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE `patient_health_cache` SET `patientId` = ?,`displayNameMasked` = ?,`lastAnalysisEpochMs` = ?,`cachedAtEpochMs` = ? WHERE `patientId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PatientHealthCacheEntity entity) {
        statement.bindString(1, entity.getPatientId());
        statement.bindString(2, entity.getDisplayNameMasked());
        if (entity.getLastAnalysisEpochMs() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getLastAnalysisEpochMs());
        }
        statement.bindLong(4, entity.getCachedAtEpochMs());
        statement.bindString(5, entity.getPatientId());
      }
    });
  }

  @Override
  public Object upsert(final PatientHealthCacheEntity entry,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfPatientHealthCacheEntity.upsert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getByPatientId(final String patientId,
      final Continuation<? super PatientHealthCacheEntity> $completion) {
    final String _sql = "SELECT * FROM patient_health_cache WHERE patientId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, patientId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PatientHealthCacheEntity>() {
      @Override
      @Nullable
      public PatientHealthCacheEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
          final int _cursorIndexOfDisplayNameMasked = CursorUtil.getColumnIndexOrThrow(_cursor, "displayNameMasked");
          final int _cursorIndexOfLastAnalysisEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAnalysisEpochMs");
          final int _cursorIndexOfCachedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAtEpochMs");
          final PatientHealthCacheEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpPatientId;
            _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
            final String _tmpDisplayNameMasked;
            _tmpDisplayNameMasked = _cursor.getString(_cursorIndexOfDisplayNameMasked);
            final Long _tmpLastAnalysisEpochMs;
            if (_cursor.isNull(_cursorIndexOfLastAnalysisEpochMs)) {
              _tmpLastAnalysisEpochMs = null;
            } else {
              _tmpLastAnalysisEpochMs = _cursor.getLong(_cursorIndexOfLastAnalysisEpochMs);
            }
            final long _tmpCachedAtEpochMs;
            _tmpCachedAtEpochMs = _cursor.getLong(_cursorIndexOfCachedAtEpochMs);
            _result = new PatientHealthCacheEntity(_tmpPatientId,_tmpDisplayNameMasked,_tmpLastAnalysisEpochMs,_tmpCachedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
