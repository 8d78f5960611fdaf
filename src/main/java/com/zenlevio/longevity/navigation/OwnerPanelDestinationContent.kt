package com.zenlevio.longevity.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.core.owner.OwnerQaContext
import com.zenlevio.longevity.core.security.OwnerAccessPolicy
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.config.SubscriptionConfigManager
import com.zenlevio.longevity.feature.owner.OwnerPanelScreen
import com.zenlevio.longevity.presentation.auth.AuthUiState
import com.zenlevio.longevity.presentation.auth.AuthViewModel

@Composable
internal fun AnimatedContentScope.OwnerPanelDestinationContent(
        backStackEntry: NavBackStackEntry,
        authViewModel: AuthViewModel,
        subscriptionConfigManager: SubscriptionConfigManager,
        subscriptionManager: SubscriptionManager,
        ownerQaContext: OwnerQaContext,
        navController: NavHostController,
) {
        val authState by authViewModel.state.collectAsState()
        val isOwnerUnlocked by authViewModel.isOwnerUnlocked.collectAsState()
        val loggedIn = authState as? AuthUiState.LoggedIn
        val isOwner = loggedIn?.isOwner ?: false
        // This is the same access rule the dashboard uses to show the owner panel, so entry and
        // display agree.
        val showOwnerPanel = OwnerAccessPolicy.canAccessOwnerTools(
                isOwner = isOwner,
                email = loggedIn?.session?.email,
        )
        val isLoggedIn = loggedIn != null
        // Both conditions are required: policy access and an unlocked owner session. This check
        // reruns on every recomposition, so a route reached while locked, or a later lock, also
        // leaves the screen: once, and only while the panel is still on the back stack.
        if (showOwnerPanel && isOwnerUnlocked) {
                OwnerPanelScreen(
                        configManager = subscriptionConfigManager,
                        subscriptionManager = subscriptionManager,
                        ownerQaContext = ownerQaContext,
                        isPatientLoggedIn = isLoggedIn,
                        onDismiss = { navController.popBackStack() },
                )
        } else {
                // Owner tools are not accessible or not unlocked: leave the screen.
                LaunchedEffect(backStackEntry) {
                        navController.popBackStack(backStackEntry.destination.id, inclusive = true)
                }
        }
}
