/*
 * Response body for a payment intent; Moshi reads it through an annotated-class adapter, and
 * affiliateDiscountPercent defaults to null when absent.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentIntentResponseDto(
  val intentId: String,
  val chain: String,
  val tier: String,
  val amountAtomic: String,
  val treasuryAddress: String,
  val expiresAtEpochMs: Long,
  val affiliateDiscountPercent: Int? = null,
)
