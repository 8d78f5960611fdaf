/*
 * Renders the consent gate as a navigation destination: the first callback goes home and pops the
 * consent entry, while the other three push the privacy, terms and accuracy routes.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.feature.compliance.ConsentGateScreen

internal class ConsentRoute(
    private val consentStore: ComplianceConsentStore,
    private val navController: NavHostController
) {

    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Callbacks are passed by position, so their order must follow ConsentGateScreen's
        // parameters.
        ConsentGateScreen(
            consentStore,
            NavigateHomeAction(navController),
            OpenPrivacyPolicy(navController),
            OpenTerms(navController),
            OpenAccuracy(navController)
        )
    }
}
