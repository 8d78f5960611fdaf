/*
 * Checks the crypto payment rules: partner discount codes, transaction hash shapes per chain,
 * intent creation and verification in CryptoPaymentUseCase, and how PaymentViewModel's checkout
 * state reacts to ensureCheckout and reset. The test fields give a store, a SubscriptionManager
 * and a fake PaymentRepository. The fake logs every call and can hang create or verify with
 * awaitCancellation, or hand back a deferred create answer, which freezes a checkout in a middle
 * state. The use case always receives anon-1 as the anonymous user id.
 */
package com.zenlevio.longevity.rules

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zenlevio.longevity.core.company.CommercialProgram
import com.zenlevio.longevity.core.payment.TransactionHashValidator
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.CryptoChain.BNB
import com.zenlevio.longevity.domain.model.CryptoChain.SOL
import com.zenlevio.longevity.domain.model.CryptoChain.TRON
import com.zenlevio.longevity.domain.model.PaymentIntent
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.domain.model.PaymentTier.BASIC
import com.zenlevio.longevity.domain.model.PaymentTier.PRO
import com.zenlevio.longevity.domain.model.PaymentVerification
import com.zenlevio.longevity.domain.repository.PaymentRepository
import com.zenlevio.longevity.domain.usecase.CryptoPaymentUseCase
import com.zenlevio.longevity.presentation.payment.PaymentCheckoutState
import com.zenlevio.longevity.presentation.payment.PaymentCheckoutState.SelectingChain
import com.zenlevio.longevity.presentation.payment.PaymentViewModel
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Partner codes, hash checks per chain, intent expiry and the unpaid answer, and ensureCheckout. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentTest {
    private val store = EncryptedSessionStore.create(ApplicationProvider.getApplicationContext())
    private val subscriptions = SubscriptionManager(store)
    private val repo = FakeRepository()
    /**
     * The trailing lambda supplies the anonymous user id.
     */
    private val useCase = CryptoPaymentUseCase(repo, subscriptions, store) { "anon-1" }
    /**
     * Sixty-four characters fall within the TRON range of 40 to 128, so verifying with this hash
     * reaches the backend.
     */
    private val hash = "a".repeat(64)

    @Test
    fun partnerCodeIsLettersThenFiveTenFifteenOrTwenty() {
        val codes = listOf("ACME20", " acme5 ", "ABC10", "Q".repeat(16) + "15", "ACME25", "AB10", "Q".repeat(17) + "10", "ACME", "ACME10X", "")
        // Expected rule: codes are trimmed and case-insensitive. Three to sixteen letters (ABC and
        // sixteen Qs pass; AB and seventeen Qs fail) must be followed by exactly 5, 10, 15 or 20.
        // ACME25, a missing number, a trailing letter or an empty string all give null.
        assertEquals(listOf(20, 5, 10, 15, null, null, null, null, null, null), codes.map(CommercialProgram::discountPercentOrNull))
    }

    @Test
    fun transactionHashShapeDependsOnTheChain() {
        val bnb = "0x" + "ab".repeat(32)
        fun valid(chain: CryptoChain, vararg hashes: String) = hashes.map { TransactionHashValidator.isValid(chain, it) }
        // For BNB, 0x plus 64 hex characters passes and surrounding spaces are trimmed. Losing one
        // character, having no 0x prefix, or a blank hash fails.
        assertEquals(listOf(true, true, false, false, false), valid(BNB, bnb, " $bnb ", bnb.drop(1), "ab".repeat(33), " "))
        // For TRON, 40 to 128 characters pass. Lengths of 39 and 129 fail, and so does a hyphen.
        assertEquals(listOf(true, true, false, false, false), valid(TRON, "a".repeat(40), "a".repeat(128), "a".repeat(39), "a".repeat(129), "a".repeat(63) + "-"))
        // For SOL, 32 characters pass. Lengths of 31 and 129 fail, and so does an underscore even
        // at an allowed length.
        assertEquals(listOf(true, false, false, false), valid(SOL, "5".repeat(32), "5".repeat(31), "5".repeat(129), "5".repeat(40) + "_"))
    }

    @Test
    fun verifyChecksExpiryThenHashThenTheBackendAnswer() = runBlocking {
        // The intent id is stored under a per-chain key, here payment_intent_tron.
        val intent = useCase.createIntent(PaymentTier.PRO_YEAR, TRON, "key-1").getOrThrow()
        assertEquals("pi_1", store.getString("payment_intent_tron"))
        // A malformed hash fails before any backend call and keeps the stored intent.
        assertEquals("invalid_transaction_hash", useCase.verifyAndUnlock(intent, "0x12").exceptionOrNull()?.message)
        assertNotNull(store.getString("payment_intent_tron"))
        // The fake's default answer is unverified, so verification fails and the tier stays FREE.
        assertEquals("payment_not_verified", useCase.verifyAndUnlock(intent, hash).exceptionOrNull()?.message)
        assertEquals(SubscriptionTier.FREE, subscriptions.currentTier())
        // An expiry of 1 ms is long past, so verification fails as expired and clears the stored
        // intent. The call log shows only one verify, so neither the bad hash nor the expired
        // intent reached the backend.
        assertEquals("payment_intent_expired", useCase.verifyAndUnlock(intent.copy(expiresAtEpochMs = 1L), hash).exceptionOrNull()?.message)
        assertNull(store.getString("payment_intent_tron"))
        assertEquals(listOf("create", "verify"), repo.calls)

        useCase.createIntent(PaymentTier.PRO_YEAR, TRON, "key-2")
        repo.verification = PaymentVerification(true, PaymentTier.PRO_YEAR, Long.MAX_VALUE)
        // The old intent object is verified while a newer one is stored. Once the backend answers
        // verified, the tier becomes PRO with the backend's expiry and the stored intent is
        // cleared.
        assertEquals(SubscriptionTier.PRO, useCase.verifyAndUnlock(intent, hash).getOrThrow())
        assertEquals(SubscriptionTier.PRO to Long.MAX_VALUE, subscriptions.currentTier() to subscriptions.state.value.expiresAtEpochMs)
        assertNull(store.getString("payment_intent_tron"))
    }

    @Test
    fun ensureCheckoutKeepsAnOrderForItsTierAndRestartsOtherwise() {
        // Restarting is expected to pick SOL whatever chain was chosen before.
        val fresh = { tier: PaymentTier -> SelectingChain(tier, SOL) }
        // Each model starts a PRO checkout on TRON with a partner code and then runs the given
        // steps.
        fun model(steps: PaymentViewModel.() -> Unit) = PaymentViewModel(useCase).apply { startCheckout(PRO, TRON, "ACME10"); steps() }
        // These steps leave four models at different stages: choosing a chain, create hung,
        // awaiting the wallet, and verify hung. Clearing a hold flag afterwards only affects later
        // calls, and the suspended call stays hung.
        val inFlight = listOf<PaymentViewModel.() -> Unit>(
            {},
            { repo.holdCreate = true; createIntent(); repo.holdCreate = false },
            { createIntent() },
            { createIntent(); repo.holdVerify = true; verify(hash); repo.holdVerify = false },
        ).map(::model)
        assertEquals(
            listOf(SelectingChain::class, PaymentCheckoutState.CreatingIntent::class,
                PaymentCheckoutState.AwaitingWalletConfirmation::class, PaymentCheckoutState.VerifyingOnChain::class),
            inFlight.map { it.state.value::class },
        )
        // Asking for the same tier must keep the state. Asking for another tier restarts the
        // checkout for that tier.
        inFlight.forEach { vm ->
            val before = vm.state.value
            vm.ensureCheckout(PRO)
            assertEquals(before, vm.state.value)
            vm.ensureCheckout(BASIC)
            assertEquals(fresh(BASIC), vm.state.value)
        }
        // Verifying against the default unverified answer ends in Failed. ensureCheckout then
        // restarts even for the same tier.
        val failed = model { createIntent(); verify(hash) }
        assertEquals(PaymentCheckoutState.Failed::class, failed.state.value::class)
        failed.ensureCheckout(PRO)
        assertEquals(fresh(PRO), failed.state.value)
        // A view model with no checkout in progress starts one.
        PaymentViewModel(useCase).apply { ensureCheckout(BASIC) }.also { assertEquals(fresh(BASIC), it.state.value) }

        repo.verification = PaymentVerification(true, PRO, Long.MAX_VALUE)
        // A completed checkout is kept even when another tier is requested.
        val completed = model { createIntent(); verify(hash) }
        completed.ensureCheckout(BASIC)
        assertEquals(PaymentCheckoutState.Completed(PRO), completed.state.value)
    }

    @Test
    fun aLateIntentAnswerLeavesTheResetCheckoutIdle() {
        // The fake's create suspends on this deferred until the test completes it.
        val answer = CompletableDeferred<Result<PaymentIntent>>().also { repo.createAnswer = it }
        // The reset happens while the create call is still waiting.
        val model = PaymentViewModel(useCase).apply { startCheckout(PRO); createIntent(); reset() }
        answer.complete(Result.failure(IOException("late")))
        // Idling the main looper runs anything the late answer posted there before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PaymentCheckoutState.Idle, model.state.value)
    }

    private class FakeRepository : PaymentRepository {
        val calls = mutableListOf<String>()
        var holdCreate = false
        var createAnswer: CompletableDeferred<Result<PaymentIntent>>? = null
        var holdVerify = false
        var verification = PaymentVerification(false, null, null)

        override suspend fun createIntent(
            anonymousUserId: String, tier: PaymentTier, chain: CryptoChain, idempotencyKey: String, affiliateCode: String?,
        ): Result<PaymentIntent> {
            calls += "create"
            // This call hangs until the calling coroutine is cancelled.
            if (holdCreate) awaitCancellation()
            createAnswer?.let { return it.await() }
            return Result.success(PaymentIntent("pi_1", chain, tier, "1", "T", Long.MAX_VALUE))
        }

        override suspend fun verifyTransaction(intentId: String, chain: CryptoChain, transactionHash: String): Result<PaymentVerification> {
            calls += "verify"
            if (holdVerify) awaitCancellation()
            return Result.success(verification)
        }
    }
}
