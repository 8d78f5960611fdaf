/*
 * Holds one shared Authorization header value, built from a token type and an access token, which
 * stays readable until it is cleared.
 */
package com.bratazo.data.network.auth

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthTokenHolder @Inject constructor() {
    @Volatile
    private var authorizationHeader: String? = null

    fun set(
        tokenType: String,
        accessToken: String,
    ) {
        // For example, "Bearer" and "abc" give "Bearer abc".
        authorizationHeader = "$tokenType $accessToken"
    }

    fun authorizationHeader(): String? = authorizationHeader

    fun clear() {
        authorizationHeader = null
    }
}
