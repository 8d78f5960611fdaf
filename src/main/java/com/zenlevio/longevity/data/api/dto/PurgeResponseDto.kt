package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Response body of a data purge.
 */
@JsonClass(generateAdapter = true)
data class PurgeResponseDto(
    /** Whether the purge succeeded. */
    val success: Boolean,
    /** Epoch milliseconds when the purge completed. */
    val purgedAtEpochMs: Long,
)
