package com.bratazo.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Last patient overview fetched from the backend, shown when offline.
 */
@Entity(tableName = "patient_health_cache")
data class PatientHealthCacheEntity(
    @PrimaryKey val patientId: String,
    val displayNameMasked: String,
    val lastAnalysisEpochMs: Long?,
    val cachedAtEpochMs: Long,
)
