package com.bratazo.data.network.dto

import com.squareup.moshi.JsonClass

/**
 * Body of the login call; both fields are required by the adapter.
 */
@JsonClass(generateAdapter = true)
data class LoginRequestDto(
    val email: String,
    val password: String,
)
