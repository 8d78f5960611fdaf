/*
 * Hosts the feature gating screen as a navigation destination and turns its callbacks into payment
 * and navigation steps. Each pay callback starts checkout for its tier before navigating to the
 * payment route for that tier, so checkout has begun by the time the payment screen opens. The
 * purge callback only sets a shared confirmation flag, which whoever owns that state reads. The
 * portal callback goes to the demographics route.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.feature.gating.FeatureGatingScreen
import com.zenlevio.longevity.presentation.payment.PaymentViewModel

class FeatureGateRoute(
    private val subscriptionManager: SubscriptionManager,
    private val navController: NavHostController,
    private val paymentViewModel: PaymentViewModel,
    private val showPurgeConfirmation: MutableState<Boolean>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Here the tier strings passed to the payment route are written out literally, whereas
        // PaywallRoute builds them from tier.name.
        FeatureGatingScreen(
            subscriptionManager = subscriptionManager,
            onNavigateToPortal = { navController.navigate(LongevityRoutes.DEMOGRAPHICS) },
            onPayBasic = {
                paymentViewModel.startCheckout(PaymentTier.BASIC)
                navController.navigate(LongevityRoutes.payment("BASIC"))
            },
            onPayPro = {
                paymentViewModel.startCheckout(PaymentTier.PRO)
                navController.navigate(LongevityRoutes.payment("PRO"))
            },
            // Remembered so the callback instance survives recomposition
            onPurge = remember { { showPurgeConfirmation.value = true } },
        )
    }
}
