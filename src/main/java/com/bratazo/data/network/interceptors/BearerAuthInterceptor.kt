package com.bratazo.data.network.interceptors

import com.bratazo.data.network.auth.AuthTokenHolder

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds Authorization header when a runtime token exists and the request has none. No logging here.
 * Only reads the token from the runtime holder.
 */
class BearerAuthInterceptor @Inject constructor(
    private val authTokenHolder: AuthTokenHolder
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val header = authTokenHolder.authorizationHeader()

        // A header already on the request is kept as is; the holder's value is added only when it
        // is non-null and no Authorization header is present.
        val request = if (header != null && original.header("Authorization") == null) {
            original.newBuilder()
                .header("Authorization", header)
                .build()
        } else {
            original
        }

        return chain.proceed(request)
    }
}
