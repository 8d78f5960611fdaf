/*
 * A payment's verification result; CryptoPaymentUseCase unlocks only when verified is true and
 * tier and expiry are both non-null.
 */
package com.zenlevio.longevity.domain.model

data class PaymentVerification(
    val verified: Boolean,
    val tier: PaymentTier?,
    val expiresAtEpochMs: Long?
)
