/*
 * Callback run once a tier is unlocked: it sets a shared banner message naming the tier, then
 * returns to home.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.zenlevio.longevity.domain.model.PaymentTier

class UnlockedAction(
    private val tier: PaymentTier,
    private val navController: NavHostController,
    private val bannerMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // For PRO the message reads "PRO unlocked. Welcome to Medical Project PRO."
        bannerMessage.value =
            "${tier.name} unlocked. Welcome to Medical Project ${tier.name}."
        // With inclusive = false, HOME itself stays and only the entries above it are removed.
        navController.popBackStack(LongevityRoutes.HOME, inclusive = false)
    }
}
