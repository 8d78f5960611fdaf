package com.bratazo.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.bratazo.data.local.entity.PatientHealthCacheEntity

@Dao
interface PatientHealthCacheDao {

    @Upsert
    suspend fun upsert(entry: PatientHealthCacheEntity)

    @Query("SELECT * FROM patient_health_cache WHERE patientId = :patientId LIMIT 1")
    suspend fun getByPatientId(patientId: String): PatientHealthCacheEntity?

    @Query("DELETE FROM patient_health_cache")
    suspend fun clearAll()
}
