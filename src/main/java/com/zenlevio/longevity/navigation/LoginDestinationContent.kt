/*
 * Shows the login screen and navigates to the patient route once login succeeds.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.feature.auth.LoginScreen
import com.zenlevio.longevity.presentation.auth.AuthViewModel

@Composable
internal fun AnimatedContentScope.LoginDestinationContent(
        backStackEntry: NavBackStackEntry,
        authViewModel: AuthViewModel,
        navController: NavHostController,
) {
        LoginScreen(
                authViewModel = authViewModel,
                onLoginSuccess = {
                        navController.navigate(LongevityRoutes.PATIENT) {
                                // Popping up to and including the login route removes it from the
                                // back stack, so Back from the patient screen does not return to
                                // login.
                                popUpTo(LongevityRoutes.AUTH_LOGIN) { inclusive = true }
                        }
                },
        )
}
