/*
 * Login response holding the access token, a token type defaulting to "Bearer", and the expiry in
 * seconds.
 */
package com.bratazo.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponseDto(
    val accessToken: String,
    val tokenType: String = "Bearer",
    val expiresInSeconds: Long,
)
