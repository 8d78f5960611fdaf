/*
 * Runs a crypto checkout as a state machine exposed through a StateFlow. startCheckout or
 * ensureCheckout opens chain selection, createIntent asks the use case for an intent, verify
 * submits the transaction hash, and reset returns to Idle. Each async step runs in viewModelScope
 * and writes its answer only if the state still belongs to the request that started it.
 */
package com.zenlevio.longevity.presentation.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenlevio.longevity.core.payment.PaymentIdempotency
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.domain.usecase.CryptoPaymentUseCase


import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PaymentViewModel @Inject constructor(
    private val paymentUseCase: CryptoPaymentUseCase
) : ViewModel() {

    private val _state = MutableStateFlow<PaymentCheckoutState>(PaymentCheckoutState.Idle)
    val state: StateFlow<PaymentCheckoutState> = _state.asStateFlow()

    /**
     * Holds the key of the latest createIntent run. Reset clears it so that a pending intent
     * answer no longer matches.
     */
    private var activeIdempotencyKey: String? = null

    /**
     * Replaces any current state, so a pending intent or verification answer fails its state
     * check. The chain defaults to SOL when none is given.
     */
    fun startCheckout(
        tier: PaymentTier,
        preferredChain: CryptoChain = CryptoChain.SOL,
        affiliateCode: String? = null
    ) {
        _state.value = PaymentCheckoutState.SelectingChain(
            tier = tier,
            selectedChain = preferredChain,
            affiliateCode = affiliateCode
        )
    }

    /**
     * Ensures the VM has an order context for the requested tier.
     * A completed checkout is left as it is.
     */
    fun ensureCheckout(tier: PaymentTier) {
        // A checkout in progress restarts only when it is for another tier. Idle and Failed fall
        // to the else branch, so a Failed state for any tier becomes SelectingChain with SOL and
        // no affiliate code.
        when (val current = _state.value) {
            is PaymentCheckoutState.SelectingChain -> {
                if (current.tier != tier) startCheckout(tier)
            }
            is PaymentCheckoutState.CreatingIntent -> {
                if (current.tier != tier) startCheckout(tier)
            }
            is PaymentCheckoutState.AwaitingWalletConfirmation -> {
                if (current.intent.tier != tier) startCheckout(tier)
            }
            is PaymentCheckoutState.VerifyingOnChain -> {
                if (current.intent.tier != tier) startCheckout(tier)
            }
            is PaymentCheckoutState.Completed -> Unit
            else -> {
                startCheckout(tier)
            }
        }
    }

    fun selectChain(chain: CryptoChain) {
        val current = _state.value
        // Changes to the chain are ignored once an intent request has started.
        if (current is PaymentCheckoutState.SelectingChain) {
            _state.value = current.copy(selectedChain = chain)
        }
    }

    fun createIntent() {
        // Runs only from SelectingChain, so a second call while CreatingIntent does nothing.
        val current = _state.value as? PaymentCheckoutState.SelectingChain ?: return
        _state.value = PaymentCheckoutState.CreatingIntent(
            tier = current.tier,
            selectedChain = current.selectedChain,
            affiliateCode = current.affiliateCode
        )
        viewModelScope.launch {
            // A fresh key is made for each createIntent run. The same key is passed to the use
            // case and stored in the awaiting state, so later steps refer to this request. The
            // answer is dropped when a reset, a new checkout or a newer run has left this request.
            val idempotencyKey = PaymentIdempotency.newKey().also { activeIdempotencyKey = it }
            paymentUseCase.createIntent(
                tier = current.tier,
                chain = current.selectedChain,
                idempotencyKey = idempotencyKey,
                affiliateCode = current.affiliateCode
            ).takeIf {
                // Both checks are needed. The key rejects answers from an older run, and the state
                // check rejects answers after startCheckout has left CreatingIntent without
                // clearing the key.
                activeIdempotencyKey == idempotencyKey && _state.value is PaymentCheckoutState.CreatingIntent
            }?.onSuccess { intent ->
                _state.value = PaymentCheckoutState.AwaitingWalletConfirmation(
                    intent = intent,
                    idempotencyKey = idempotencyKey
                )
            }?.onFailure {
                _state.value = PaymentCheckoutState.Failed("Unable to create checkout intent. Please retry.", retryable = true)
            }
        }
    }

    fun markWalletOpened() {
        val current = _state.value as? PaymentCheckoutState.AwaitingWalletConfirmation ?: return
        _state.value = current
    }

    fun verify(transactionHash: String) {
        // Without an intent awaiting wallet confirmation, the hash is ignored.
        val current = _state.value as? PaymentCheckoutState.AwaitingWalletConfirmation ?: return
        _state.value = PaymentCheckoutState.VerifyingOnChain(
            intent = current.intent,
            transactionHash = transactionHash
        )
        viewModelScope.launch {
            // The answer is dropped when a reset or a new checkout has left this verification.
            paymentUseCase.verifyAndUnlock(current.intent, transactionHash).takeIf {
                (_state.value as? PaymentCheckoutState.VerifyingOnChain)?.intent == current.intent
            }?.onSuccess {
                // Once Completed, ensureCheckout leaves the state untouched for any tier.
                _state.value = PaymentCheckoutState.Completed(current.intent.tier)
            }?.onFailure {
                _state.value = PaymentCheckoutState.Failed("On-chain verification failed. Check transaction hash.", retryable = true)
            }
        }
    }

    fun reset() {
        // Clearing the key makes any pending createIntent answer fail its key check, even if a
        // later run reaches CreatingIntent again.
        activeIdempotencyKey = null
        _state.value = PaymentCheckoutState.Idle
    }
}
