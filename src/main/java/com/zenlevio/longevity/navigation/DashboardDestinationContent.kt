package com.zenlevio.longevity.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.core.company.DataSubjectExportService
import com.zenlevio.longevity.core.locale.LanguageManager
import com.zenlevio.longevity.core.owner.OwnerQaContext
import com.zenlevio.longevity.core.security.OwnerAccessPolicy
import com.zenlevio.longevity.core.security.OwnerSecurityManager
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.feature.dashboard.DashboardScreen
import com.zenlevio.longevity.presentation.auth.AuthUiState
import com.zenlevio.longevity.presentation.auth.AuthViewModel

/**
 * Wires the dashboard's callbacks and owner/QA state into DashboardScreen. The owner session
 * effect runs from here.
 */
@Composable
internal fun AnimatedContentScope.DashboardDestinationContent(
        backStackEntry: NavBackStackEntry,
        authViewModel: AuthViewModel,
        languageManager: LanguageManager,
        ownerQaContext: OwnerQaContext,
        subscriptionManager: SubscriptionManager,
        ownerSecurityManager: OwnerSecurityManager,
        navController: NavHostController,
        showPurgeConfirmation: MutableState<Boolean>,
        dataSubjectExportService: DataSubjectExportService,
        context: Context,
        bannerMessage: MutableState<String>,
) {
        val authState by authViewModel.state.collectAsState()
        val isOwnerUnlocked by authViewModel.isOwnerUnlocked.collectAsState()
        // Any auth state other than LoggedIn counts as logged out, so isOwner falls back to false.
        val loggedIn = authState as? AuthUiState.LoggedIn
        val isOwner = loggedIn?.isOwner ?: false
        // The owner panel needs the policy check on both the owner flag and the session email, not
        // isOwner alone.
        val showOwnerPanel = OwnerAccessPolicy.canAccessOwnerTools(
                isOwner = isOwner,
                email = loggedIn?.session?.email,
        )
        val isLoggedIn = loggedIn != null
        // This is null when the hosting context is not a FragmentActivity. OwnerToolsAction
        // receives it as nullable.
        val activity = LocalContext.current as? FragmentActivity
        val currentLanguage = languageManager.language
        val qaModeActive by ownerQaContext.active.collectAsState()
        val subscriptionState by subscriptionManager.state.collectAsState()

        // Keyed on both flags, so the effect restarts, cancelling the previous run, whenever
        // ownership or the unlock state changes.
        LaunchedEffect(isOwner, isOwnerUnlocked) {
                OwnerSessionEffect(
                        ownerQaContext = ownerQaContext,
                        isOwner = isOwner,
                        ownerSecurityManager = ownerSecurityManager,
                        isOwnerUnlocked = isOwnerUnlocked,
                )
        }

        DashboardScreen(
                subscriptionManager = subscriptionManager,
                onLearningHubClick = DashboardAction2(navController),
                onSurveillanceLabsClick = DashboardAction3(navController),
                onBiomechanicsLabClick = DashboardAction4(navController),
                onPurgeClick = remember { PurgeConfirmationAction(showPurgeConfirmation) },
                onPatientClick = {
                        if (authState is AuthUiState.LoggedIn) {
                                // The patient screen is reached directly only while logged in.
                                navController.navigate("patient")
                        } else {
                                // Logged out, the user goes to login first. Its success handler
                                // then replaces the login entry with "patient".
                                navController.navigate("auth/login")
                        }
                },
                onOpenPrivacyPolicy = { navController.navigate("legal/privacy") },
                onOpenTermsOfUse = { navController.navigate("legal/terms") },
                onOpenClinicalAccuracyNotice = { navController.navigate("legal/accuracy") },
                onOpenSafetyAlerts = DashboardAction10(navController),
                onExportEssentialData = ExportAction(dataSubjectExportService, context),
                onShareApp = ShareAction(context),
                onOwnerToolsClick = OwnerToolsAction(
                        navController = navController,
                        activity = activity,
                        ownerSecurityManager = ownerSecurityManager,
                        isOwnerUnlocked = isOwnerUnlocked,
                        authViewModel = authViewModel,
                        bannerMessage = bannerMessage,
                ),
                onLanguageChange = LanguageAction(languageManager),
                currentLanguage = currentLanguage,
                isOwner = isOwner,
                showOwnerPanel = showOwnerPanel,
                isOwnerAuthenticated = isOwnerUnlocked,
                isQaOwnerModeActive = qaModeActive,
                qaWorkflowCatalog = if (qaModeActive) ownerQaContext.workflowCatalog else emptyList(),
                qaTierSummary = if (qaModeActive) {
                        // QA summaries are computed only while QA mode is active. Otherwise the
                        // screen gets an empty list or null.
                        ownerQaContext.tierExperience(subscriptionState.tier)
                } else {
                        null
                },
                qaIsolationSnapshot = if (qaModeActive) {
                        ownerQaContext.dataIsolationSnapshot(isLoggedIn = isLoggedIn)
                } else {
                        null
                },
        )
}
