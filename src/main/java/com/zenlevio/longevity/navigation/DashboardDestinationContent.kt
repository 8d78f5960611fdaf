/*
 * Renders the dashboard by collecting auth, owner-unlock, QA-mode and subscription state, then
 * mapping each dashboard callback either to a direct route navigation or to an action object. An
 * effect keyed on owner status and unlock state refreshes the owner gate whenever either value
 * changes. QA workflow, tier and isolation data are built only while QA mode is active. The unlock
 * state is passed to the screen as a Boolean, and also as its State holder to refreshOwnerGate and
 * OwnerPanelAction.
 */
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
        bannerMessage: MutableState<String?>,
) {
        val authState by authViewModel.state.collectAsState()
        // The holder is kept alongside the delegated Boolean below because refreshOwnerGate and
        // OwnerPanelAction take the State object itself, not a snapshot of its value.
        val isOwnerUnlockedState = authViewModel.isOwnerUnlocked.collectAsState()
        val isOwnerUnlocked by isOwnerUnlockedState
        // Any auth state other than LoggedIn gives null here, so isOwner falls back to false and
        // the policy below receives a null email.
        val loggedIn = authState as? AuthUiState.LoggedIn
        val isOwner = loggedIn?.isOwner ?: false
        // This policy result goes to the screen as showOwnerControls, while the raw isOwner flag
        // is passed separately.
        val showOwnerPanel = OwnerAccessPolicy.canAccessOwnerTools(
                isOwner = isOwner,
                email = loggedIn?.session?.email,
        )
        val isLoggedIn = loggedIn != null
        // This is null when the hosting context is not a FragmentActivity. OwnerPanelAction
        // receives it as nullable.
        val activity = LocalContext.current as? FragmentActivity
        // The language is read on each composition rather than collected from a flow like the
        // other values.
        val currentLanguage = languageManager.getLanguage()
        val qaModeActive by ownerQaContext.active.collectAsState()
        val subscriptionState by subscriptionManager.state.collectAsState()

        // Keying on both values runs the refresh on first composition and restarts it whenever
        // owner status or unlock state changes; recompositions with the same pair do not rerun it.
        LaunchedEffect(isOwner, isOwnerUnlocked) {
                refreshOwnerGate(
                        ownerQaContext = ownerQaContext,
                        isOwner = isOwner,
                        ownerSecurityManager = ownerSecurityManager,
                        ownerUnlocked = isOwnerUnlockedState,
                )
        }

        DashboardScreen(
                subscriptionManager = subscriptionManager,
                onStartScan = DemographicsAction(navController),
                onOpenPaywall = PaywallAction(navController),
                onManageEntitlements = FeaturesAction(navController),
                onPurgeData = remember { ShowPurgeConfirmationAction(showPurgeConfirmation) },
                onOpenLogin = {
                        if (authState is AuthUiState.LoggedIn) {
                                // A user who is already logged in is sent to the patient route
                                // instead of to login.
                                navController.navigate(LongevityRoutes.PATIENT)
                        } else {
                                navController.navigate(LongevityRoutes.AUTH_LOGIN)
                        }
                },
                onOpenPrivacy = { navController.navigate(LongevityRoutes.LEGAL_PRIVACY) },
                onOpenTerms = { navController.navigate(LongevityRoutes.LEGAL_TERMS) },
                onOpenAccuracy = { navController.navigate(LongevityRoutes.LEGAL_ACCURACY) },
                onOpenLicenses = OpenSourceLicensesAction(navController),
                onExportData = ShareDataExportAction(dataSubjectExportService, context),
                onContactController = ContactControllerAction(context),
                onOpenOwnerPanel = OwnerPanelAction(
                        navController = navController,
                        activity = activity,
                        ownerSecurityManager = ownerSecurityManager,
                        isOwnerUnlocked = isOwnerUnlockedState,
                        authViewModel = authViewModel,
                        bannerMessage = bannerMessage,
                ),
                onToggleLanguage = LanguageToggleAction(languageManager),
                currentLanguage = currentLanguage,
                isOwner = isOwner,
                showOwnerControls = showOwnerPanel,
                isOwnerUnlocked = isOwnerUnlocked,
                ownerQaActive = qaModeActive,
                ownerQaWorkflows = if (qaModeActive) ownerQaContext.workflowCatalog else emptyList(),
                ownerQaTierExperience = if (qaModeActive) {
                        // The tier comes from the collected subscription state, so this value
                        // follows tier changes while QA mode stays on.
                        ownerQaContext.tierExperience(subscriptionState.tier)
                } else {
                        // Outside QA mode the screen receives null here, and an empty workflow
                        // list above.
                        null
                },
                ownerQaIsolation = if (qaModeActive) {
                        // A patient counts as logged in whenever the auth state is LoggedIn,
                        // whether or not that user is an owner.
                        ownerQaContext.dataIsolationSnapshot(isPatientLoggedIn = isLoggedIn)
                } else {
                        null
                },
        )
}
