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
import com.bratazo.data.local.entity.AuthSessionEntity;
import java.lang.Class;
import java.lang.Exception;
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
public final class AuthSessionDao_Impl implements AuthSessionDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final EntityUpsertionAdapter<AuthSessionEntity> __upsertionAdapterOfAuthSessionEntity;

  public AuthSessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM auth_sessions";
        return _query;
      }
    };
    this.__upsertionAdapterOfAuthSessionEntity = new EntityUpsertionAdapter<AuthSessionEntity>(new EntityInsertionAdapter<AuthSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `auth_sessions` (`email`,`accessToken`,`tokenType`,`expiresAtEpochMs`,`patientId`,`syncedAtEpochMs`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AuthSessionEntity entity) {
        statement.bindString(1, entity.getEmail());
        statement.bindString(2, entity.getAccessToken());
        statement.bindString(3, entity.getTokenType());
        statement.bindLong(4, entity.getExpiresAtEpochMs());
        statement.bindString(5, entity.getPatientId());
        statement.bindLong(6, entity.getLastSyncedAtEpochMs());
      }
    }, new EntityDeletionOrUpdateAdapter<AuthSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE `auth_sessions` SET `email` = ?,`accessToken` = ?,`tokenType` = ?,`expiresAtEpochMs` = ?,`patientId` = ?,`syncedAtEpochMs` = ? WHERE `email` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AuthSessionEntity entity) {
        statement.bindString(1, entity.getEmail());
        statement.bindString(2, entity.getAccessToken());
        statement.bindString(3, entity.getTokenType());
        statement.bindLong(4, entity.getExpiresAtEpochMs());
        statement.bindString(5, entity.getPatientId());
        statement.bindLong(6, entity.getLastSyncedAtEpochMs());
        statement.bindString(7, entity.getEmail());
      }
    });
  }

  @Override
  public Object upsert(final AuthSessionEntity session,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfAuthSessionEntity.upsert(session);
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
  public Object getLatest(final Continuation<? super AuthSessionEntity> $completion) {
    final String _sql = "SELECT * FROM auth_sessions ORDER BY syncedAtEpochMs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AuthSessionEntity>() {
      @Override
      @Nullable
      public AuthSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
          final int _cursorIndexOfExpiresAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtEpochMs");
          final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
          final int _cursorIndexOfLastSyncedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAtEpochMs");
          final AuthSessionEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpAccessToken;
            _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            final String _tmpTokenType;
            _tmpTokenType = _cursor.getString(_cursorIndexOfTokenType);
            final long _tmpExpiresAtEpochMs;
            _tmpExpiresAtEpochMs = _cursor.getLong(_cursorIndexOfExpiresAtEpochMs);
            final String _tmpPatientId;
            _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
            final long _tmpLastSyncedAtEpochMs;
            _tmpLastSyncedAtEpochMs = _cursor.getLong(_cursorIndexOfLastSyncedAtEpochMs);
            _result = new AuthSessionEntity(_tmpEmail,_tmpAccessToken,_tmpTokenType,_tmpExpiresAtEpochMs,_tmpPatientId,_tmpLastSyncedAtEpochMs);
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

  @Override
  public Object getByEmail(final String email,
      final Continuation<? super AuthSessionEntity> $completion) {
    final String _sql = "SELECT * FROM auth_sessions WHERE email = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, email);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AuthSessionEntity>() {
      @Override
      @Nullable
      public AuthSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
          final int _cursorIndexOfExpiresAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtEpochMs");
          final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
          final int _cursorIndexOfLastSyncedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAtEpochMs");
          final AuthSessionEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpAccessToken;
            _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            final String _tmpTokenType;
            _tmpTokenType = _cursor.getString(_cursorIndexOfTokenType);
            final long _tmpExpiresAtEpochMs;
            _tmpExpiresAtEpochMs = _cursor.getLong(_cursorIndexOfExpiresAtEpochMs);
            final String _tmpPatientId;
            _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
            final long _tmpLastSyncedAtEpochMs;
            _tmpLastSyncedAtEpochMs = _cursor.getLong(_cursorIndexOfLastSyncedAtEpochMs);
            _result = new AuthSessionEntity(_tmpEmail,_tmpAccessToken,_tmpTokenType,_tmpExpiresAtEpochMs,_tmpPatientId,_tmpLastSyncedAtEpochMs);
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
