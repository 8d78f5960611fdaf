package com.bratazo.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored session per email. lastSyncedAtEpochMs is kept in the syncedAtEpochMs column.
 */
@Entity(tableName = "auth_sessions")
data class AuthSessionEntity(
    @PrimaryKey val email: String,
    val accessToken: String,
    val tokenType: String,
    val expiresAtEpochMs: Long,
    val patientId: String,
    @ColumnInfo(name = "syncedAtEpochMs") val lastSyncedAtEpochMs: Long,
)
