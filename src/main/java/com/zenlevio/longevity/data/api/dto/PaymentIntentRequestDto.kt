/*
 * Request body for a payment intent: anonymous user id, credential, tier, chain and idempotency
 * key, plus an optional affiliateCode that defaults to null.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PaymentIntentRequestDto(
    val anonymousUserId: String,
    val purgeCredential: String,
    val tier: String,
    val chain: String,
    val idempotencyKey: String,
    val affiliateCode: String? = null,
)
