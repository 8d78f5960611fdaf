/*
 * Hosts the subscription paywall as a destination. Choosing a tier starts checkout and opens the
 * payment route named by that tier, and dismissing pops back.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.feature.paywall.SubscriptionPaywall
import com.zenlevio.longevity.presentation.payment.PaymentViewModel

class PaywallRoute(
    private val paymentViewModel: PaymentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Checkout starts before navigation, so the payment destination finds it already begun.
        SubscriptionPaywall(
            onSelectTier = { tier, interval ->
                paymentViewModel.startCheckout(tier, affiliateCode = interval)
                navController.navigate(LongevityRoutes.payment(tier.name))
            },
            onDismiss = { navController.popBackStack() },
        )
    }
}
