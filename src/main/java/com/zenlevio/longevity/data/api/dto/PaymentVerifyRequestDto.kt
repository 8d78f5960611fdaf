/*
 * Moshi-generated adapter serializes an intent id, chain and transaction hash, all required
 * non-null strings.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentVerifyRequestDto(
    val intentId: String,
    val chain: String,
    val transactionHash: String
)
