package com.bratazo.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.bratazo.data.local.entity.AuthSessionEntity

@Dao
interface AuthSessionDao {

    @Upsert
    suspend fun upsert(session: AuthSessionEntity)

    /** The most recently synced session. */
    @Query("SELECT * FROM auth_sessions ORDER BY syncedAtEpochMs DESC LIMIT 1")
    suspend fun getLatest(): AuthSessionEntity?

    @Query("SELECT * FROM auth_sessions WHERE email = :email LIMIT 1")
    suspend fun getByEmail(email: String): AuthSessionEntity?

    @Query("DELETE FROM auth_sessions")
    suspend fun clearAll()
}
