/*
 * Declares the backend contract for crypto payments. An intent is created first for an anonymous
 * user, tier and chain. A transaction hash paid against that intent is then checked by intent id
 * and chain. CryptoPaymentUseCase calls these in that order.
 */
package com.zenlevio.longevity.domain.repository

import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.domain.model.PaymentVerification

interface PaymentRepository {
    suspend fun createIntent(
        anonymousUserId: String,
        tier: PaymentTier,
        chain: CryptoChain,
        idempotencyKey: String,
        affiliateCode: String? = null
    ): Result<PaymentIntent>

    suspend fun verifyTransaction(
        intentId: String,
        chain: CryptoChain,
        transactionHash: String
    ): Result<PaymentVerification>
}
