/*
 * Plain callback that clears the payment view model's state and then pops one entry off the back
 * stack.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.NavHostController
import com.zenlevio.longevity.presentation.payment.PaymentViewModel

class ResetCheckoutAction(
    private val paymentViewModel: PaymentViewModel,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        paymentViewModel.reset()
        navController.popBackStack()
    }
}
