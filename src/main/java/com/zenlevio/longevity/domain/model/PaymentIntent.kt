/*
 * Describes one crypto payment; the amount is kept as a String of atomic units and expiry in epoch
 * milliseconds.
 */
package com.zenlevio.longevity.domain.model

data class PaymentIntent(
    val intentId: String,
    val chain: CryptoChain,
    val tier: PaymentTier,
    val amountAtomic: String,
    val treasuryAddress: String,
    val expiresAtEpochMs: Long
)
