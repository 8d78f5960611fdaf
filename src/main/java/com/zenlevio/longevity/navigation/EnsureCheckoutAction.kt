/*
 * Suspendable callable that asks the payment view model to ensure a checkout for the one tier
 * fixed at construction.
 */
package com.zenlevio.longevity.navigation

import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.presentation.payment.PaymentViewModel

class EnsureCheckoutAction(
    private val paymentViewModel: PaymentViewModel,
    private val tier: PaymentTier,
) {
    suspend operator fun invoke() {
        paymentViewModel.ensureCheckout(tier)
    }
}
