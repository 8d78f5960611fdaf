package com.bratazo.di

import android.content.Context
import com.bratazo.data.local.AppDatabase
import com.bratazo.data.local.dao.AuthSessionDao
import com.bratazo.data.local.dao.PatientHealthCacheDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * App-wide database + DAO wiring.
 *
 * [AppDatabase] is a `@Singleton` so there is a single instance per
 * process. Each DAO is a thin `database.xxxDao()` accessor exposed as
 * `@Provides` so repositories can request only the specific DAO they
 * need, rather than holding the whole database.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        AppDatabase.create(context)

    @Provides
    fun provideAuthSessionDao(database: AppDatabase): AuthSessionDao =
        database.authSessionDao()

    @Provides
    fun providePatientHealthCacheDao(database: AppDatabase): PatientHealthCacheDao =
        database.patientHealthCacheDao()
}
