/*
 * Moshi-parsed payload: a verified flag plus a tier and epoch-millisecond expiry, both nullable.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentVerifyResponseDto(
    val verified: Boolean,
    val tier: String?,
    val expiresAtEpochMs: Long?
)
