/*
 * Models checkout as a sealed set of states, so an exhaustive when must cover every case; each
 * state carries only its step's data, a tier and chain before an intent exists, then the intent
 * with a key or hash.
 */
package com.zenlevio.longevity.presentation.payment

import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent
import com.zenlevio.longevity.domain.model.PaymentTier

sealed interface PaymentCheckoutState {
    data object Idle : PaymentCheckoutState

    /**
     * SelectingChain and CreatingIntent hold identical fields, so moving between them carries all
     * three values across.
     */
    data class SelectingChain(
        val tier: PaymentTier,
        val selectedChain: CryptoChain,
        val affiliateCode: String? = null
    ) : PaymentCheckoutState

    data class CreatingIntent(
        val tier: PaymentTier,
        val selectedChain: CryptoChain,
        val affiliateCode: String? = null
    ) : PaymentCheckoutState

    data class AwaitingWalletConfirmation(
        val intent: PaymentIntent,
        val idempotencyKey: String
    ) : PaymentCheckoutState

    data class VerifyingOnChain(
        val intent: PaymentIntent,
        val transactionHash: String
    ) : PaymentCheckoutState

    data class Completed(
        val tier: PaymentTier
    ) : PaymentCheckoutState

    data class Failed(
        val message: String,
        val retryable: Boolean
    ) : PaymentCheckoutState
}
