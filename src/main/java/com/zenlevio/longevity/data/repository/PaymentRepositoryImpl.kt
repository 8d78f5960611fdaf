/*
 * Creates crypto payment intents and verifies submitted transactions through the backend API,
 * passing tier and chain enums by name and parsing names in responses back into enums.
 * createIntent also sends the purge credential read from the anonymous user id holder. The
 * intentId that createIntent returns is the value verifyTransaction expects. Both methods wrap
 * their work in runCatching, so network errors and unrecognized enum names alike come back as
 * failed Results.
 */
package com.zenlevio.longevity.data.repository

import com.zenlevio.longevity.data.api.LongevityApi
import com.zenlevio.longevity.data.api.dto.PaymentIntentRequestDto
import com.zenlevio.longevity.data.api.dto.PaymentVerifyRequestDto
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.domain.model.PaymentVerification
import com.zenlevio.longevity.domain.repository.PaymentRepository
import com.bratazo.di.AnonymousUserIdHolder

class PaymentRepositoryImpl(
    private val api: LongevityApi,
    private val anonymousUserIdHolder: AnonymousUserIdHolder
) : PaymentRepository {

    override suspend fun createIntent(
        anonymousUserId: String,
        tier: PaymentTier,
        chain: CryptoChain,
        idempotencyKey: String,
        affiliateCode: String?
    ): Result<PaymentIntent> = runCatching {
        val dto = PaymentIntentRequestDto(
            anonymousUserId = anonymousUserId,
            purgeCredential = anonymousUserIdHolder.purgeCredential(),
            tier = tier.name,
            chain = chain.name,
            idempotencyKey = idempotencyKey,
            affiliateCode = affiliateCode
        )
        val response = api.createPaymentIntent(dto)
        PaymentIntent(
            intentId = response.intentId,
            chain = CryptoChain.valueOf(response.chain),
            tier = PaymentTier.valueOf(response.tier),
            amountAtomic = response.amountAtomic,
            treasuryAddress = response.treasuryAddress,
            expiresAtEpochMs = response.expiresAtEpochMs
        )
    }

    override suspend fun verifyTransaction(
        intentId: String,
        chain: CryptoChain,
        transactionHash: String
    ): Result<PaymentVerification> = runCatching {
        val response = api.verifyPayment(
            PaymentVerifyRequestDto(
                intentId = intentId,
                chain = chain.name,
                transactionHash = transactionHash.trim()
            )
        )
        PaymentVerification(
            verified = response.verified,
            tier = response.tier?.let { PaymentTier.valueOf(it) },
            expiresAtEpochMs = response.expiresAtEpochMs
        )
    }
}
