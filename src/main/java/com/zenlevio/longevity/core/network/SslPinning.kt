/*
 * Sets up OkHttp for the API host. One method gives a certificate pinner with a single SHA-256
 * SPKI pin, and the other gives a client builder with fixed timeouts and the logging interceptor.
 */
package com.zenlevio.longevity.core.network

import com.bratazo.data.network.interceptors.SecureLoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * TLS pinning for the API host.
 */
object SslPinning {
    /**
     * With only one pin registered, any certificate chain for this host that lacks that key fails
     * the handshake.
     */
    fun certificatePinner(): CertificatePinner {
        return CertificatePinner.Builder()
            .add(apiHost(), PIN_PRIMARY)
            .build()
    }

    /**
     * Returns an unbuilt builder with a 20 s connect timeout and 30 s read and write timeouts, so
     * callers can add more before build().
     */
    fun secureClientBuilder(): OkHttpClient.Builder =
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(SecureLoggingInterceptor())

    // SPKI pin for the API host
    private const val PIN_PRIMARY = "sha256/IsAV+mGMK+ocSRSZWxJszzDS7T2ws8Def2ost29jQo4="

    private fun apiHost(): String = "api.samplecontroller.example"
}
