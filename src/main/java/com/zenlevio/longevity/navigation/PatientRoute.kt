/*
 * Hosts the patient screen as a destination and wires its logout. The view model logs out first,
 * then navigation moves to the login route.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.feature.auth.PatientScreen
import com.zenlevio.longevity.presentation.auth.AuthViewModel

class PatientRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        PatientScreen(
            viewModel = authViewModel,
            onLogout = {
                authViewModel.logout()
                navController.navigate(LongevityRoutes.AUTH_LOGIN) {
                    // Removes the patient destination and everything above it, so going back from
                    // login does not return to the patient screen.
                    popUpTo(LongevityRoutes.PATIENT) { inclusive = true }
                }
            },
        )
    }
}
