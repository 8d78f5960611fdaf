/*
 * Builds the app's one HTTP stack: a Moshi instance, an OkHttpClient that passes each request
 * through the bearer-auth interceptor and then the logging interceptor, and one Retrofit instance
 * from which both API interfaces are created. Every provider is a singleton, so LongevityApi and
 * ApiService share a single client, connection pool and JSON converter.
 */
package com.bratazo.di

import com.zenlevio.longevity.data.api.LongevityApi
import com.bratazo.data.network.api.ApiService
import com.bratazo.data.network.interceptors.BearerAuthInterceptor
import com.bratazo.data.network.interceptors.SecureLoggingInterceptor
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Network layer dependencies — OkHttp + Retrofit + the auth/logging interceptors.
 *
 * Connection specs: TLS 1.3 or cleartext. No OkHttp cache is configured.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Bounds only connection setup. Reads and writes use the longer value below.
     */
    private const val CONNECT_TIMEOUT_SECONDS = 15L

    /**
     * Applies to each read and each write. The call timeout adds 15 to it, so 30 + 15 = 45 seconds
     * caps a whole call from connect to the last byte.
     */
    private const val NETWORK_TIMEOUT_SECONDS = 30L

    /** TLS 1.3 only — narrowed from [ConnectionSpec.RESTRICTED_TLS], which
     *  on its own would also allow TLS 1.2. */
    private val TLS_1_3_SPEC: ConnectionSpec = ConnectionSpec.Builder(
        ConnectionSpec.RESTRICTED_TLS,
    )
        .tlsVersions(TlsVersion.TLS_1_3)
        .build()

    /**
     * KotlinJsonAdapterFactory lets Moshi map Kotlin classes by reflection, so it respects
     * constructor default values and nullability.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    @Provides
    @Singleton
    fun provideSecureLoggingInterceptor(): SecureLoggingInterceptor =
        SecureLoggingInterceptor(enabled = true)

    @Provides
    @Singleton
    fun provideOkHttpClient(
        bearerAuthInterceptor: BearerAuthInterceptor,
        secureLoggingInterceptor: SecureLoggingInterceptor,
    ): OkHttpClient {
        // No `cache(...)` call anywhere in this builder — OkHttp defaults to
        // no cache.
        return OkHttpClient.Builder()
            .connectionSpecs(listOf(TLS_1_3_SPEC, ConnectionSpec.CLEARTEXT))
            .addInterceptor(bearerAuthInterceptor)
            .addInterceptor(secureLoggingInterceptor)
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .callTimeout(NETWORK_TIMEOUT_SECONDS + 15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit rejects a base URL without a trailing '/', so a value set through the system
     * property must end with one.
     */
    @Provides
    @Singleton
    fun provideRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi,
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("longevity.api.baseUrl") ?: "http://192.168.68.104:18081/")
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    /**
     * Both API interfaces come from the same Retrofit and so share its client and Moshi converter.
     */
    @Provides
    @Singleton
    fun provideLongevityApi(retrofit: Retrofit): LongevityApi =
        retrofit.create(LongevityApi::class.java)

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService =
        retrofit.create(ApiService::class.java)
}
