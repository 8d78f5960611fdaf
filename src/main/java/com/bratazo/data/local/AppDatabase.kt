package com.bratazo.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.bratazo.data.local.dao.AuthSessionDao
import com.bratazo.data.local.dao.PatientHealthCacheDao
import com.bratazo.data.local.entity.AuthSessionEntity
import com.bratazo.data.local.entity.PatientHealthCacheEntity

/**
 * Local sessions and the patient cache. Room finds the committed AppDatabase_Impl by name.
 */
@Database(
    entities = [AuthSessionEntity::class, PatientHealthCacheEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun authSessionDao(): AuthSessionDao

    abstract fun patientHealthCacheDao(): PatientHealthCacheDao

    companion object {
        private const val DATABASE_NAME = "longevity_local.db"

        fun create(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME).build()
    }
}
