/*
 * Runs the crypto purchase flow: it creates an intent and caches it in the encrypted session
 * store, then checks a submitted hash and unlocks the paid subscription tier. Caching one chain's
 * intent clears the others', so at most one chain stays cached. verifyAndUnlock clears that
 * chain's cache on expiry or success, but keeps it after a bad hash or failed verification.
 */
package com.zenlevio.longevity.domain.usecase

import com.zenlevio.longevity.core.payment.TransactionHashValidator
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.domain.repository.PaymentRepository

class CryptoPaymentUseCase(
    private val paymentRepository: PaymentRepository,
    private val subscriptionManager: SubscriptionManager,
    private val sessionStore: EncryptedSessionStore,
    private val anonymousUserIdProvider: () -> String
) {
    suspend fun createIntent(
        tier: PaymentTier,
        chain: CryptoChain,
        idempotencyKey: String,
        affiliateCode: String? = null
    ): Result<PaymentIntent> {
        val result = paymentRepository.createIntent(
            anonymousUserId = anonymousUserIdProvider(),
            tier = tier,
            chain = chain,
            idempotencyKey = idempotencyKey,
            affiliateCode = affiliateCode
        )
        // Only a successful intent is cached; a failure is returned unchanged with the store
        // untouched.
        result.onSuccess { intent ->
            cacheIntent(intent)
        }
        return result
    }

    suspend fun verifyAndUnlock(intent: PaymentIntent, transactionHash: String): Result<SubscriptionTier> {
        // Rejects without a network call once the clock passes the intent's expiry, and drops that
        // chain's cached entries.
        if (System.currentTimeMillis() > intent.expiresAtEpochMs) {
            clearCachedIntent(intent.chain)
            return Result.failure(IllegalStateException("payment_intent_expired"))
        }

        // A hash in the wrong format for the chain fails here without a backend call, and the
        // cached intent stays in place.
        if (!TransactionHashValidator.isValid(intent.chain, transactionHash)) {
            return Result.failure(IllegalStateException("invalid_transaction_hash"))
        }

        val verifiedResult = paymentRepository.verifyTransaction(
            intentId = intent.intentId,
            chain = intent.chain,
            transactionHash = transactionHash
        )

        // mapCatching turns the throw below, or any throw from unlockTier, into a failure Result.
        // Verified alone is not enough, because tier and expiry must both be present.
        return verifiedResult.mapCatching { verification ->
            if (!verification.verified || verification.tier == null || verification.expiresAtEpochMs == null) {
                throw IllegalStateException("payment_not_verified")
            }

            // Monthly and yearly variants map to the same subscription tier; how long access lasts
            // comes only from the server's expiry.
            val unlockedTier = when (verification.tier) {
                PaymentTier.BASIC, PaymentTier.BASIC_YEAR -> SubscriptionTier.BASIC
                PaymentTier.PRO, PaymentTier.PRO_YEAR -> SubscriptionTier.PRO
                PaymentTier.ELITE, PaymentTier.ELITE_YEAR -> SubscriptionTier.ELITE
                PaymentTier.AFFILIATE -> SubscriptionTier.AFFILIATE
            }

            subscriptionManager.unlockTier(unlockedTier, verification.expiresAtEpochMs)
            // The cache is cleared only after unlockTier returns, so a throw there keeps the
            // cached intent.
            clearCachedIntent(intent.chain)
            unlockedTier
        }
    }

    private fun cacheIntent(intent: PaymentIntent) {
        // Clears every other chain's entries first, so at most one chain's intent is cached at a
        // time.
        CryptoChain.entries.forEach { chain ->
            if (chain != intent.chain) {
                clearCachedIntent(chain)
            }
        }
        val key = paymentIntentKey(intent.chain)
        sessionStore.putString(key, intent.intentId)
        // Tier and expiry share the chain key with suffixes, and clearCachedIntent removes exactly
        // these three keys.
        sessionStore.putString("${key}_tier", intent.tier.name)
        sessionStore.putLong("${key}_expires", intent.expiresAtEpochMs)
    }

    private fun clearCachedIntent(chain: CryptoChain) {
        val key = paymentIntentKey(chain)
        sessionStore.remove(key)
        sessionStore.remove("${key}_tier")
        sessionStore.remove("${key}_expires")
    }

    /**
     * Because this when is exhaustive, a new CryptoChain entry will not compile until it is given
     * a key here.
     */
    private fun paymentIntentKey(chain: CryptoChain): String = when (chain) {
        CryptoChain.TRON -> "payment_intent_tron"
        CryptoChain.SOL -> "payment_intent_sol"
        CryptoChain.BNB -> "payment_intent_bnb"
    }
}
