package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Request body for a data purge.
 */
@JsonClass(generateAdapter = true)
data class PurgeRequestDto(
    val anonymousUserId: String,
    val purgeCredential: String,
)
