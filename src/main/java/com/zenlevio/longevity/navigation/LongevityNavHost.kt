package com.zenlevio.longevity.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.core.company.DataSubjectExportService
import com.zenlevio.longevity.core.locale.LanguageManager
import com.zenlevio.longevity.core.owner.OwnerQaContext
import com.zenlevio.longevity.core.security.OwnerSecurityManager
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.config.SubscriptionConfigManager
import com.zenlevio.longevity.data.purge.DataPurgeService
import com.zenlevio.longevity.presentation.auth.AuthViewModel
import com.zenlevio.longevity.presentation.payment.PaymentViewModel
import com.zenlevio.longevity.presentation.scan.ScanFlowViewModel
import com.zenlevio.longevity.ui.components.OfflineBanner
import com.bratazo.core.network.NetworkStatusMonitor
import kotlinx.coroutines.launch

@Composable
fun LongevityNavHost(
    subscriptionManager: SubscriptionManager,
    subscriptionConfigManager: SubscriptionConfigManager,
    dataPurgeService: DataPurgeService,
    networkStatusMonitor: NetworkStatusMonitor,
    consentStore: ComplianceConsentStore,
    dataSubjectExportService: DataSubjectExportService,
    ownerSecurityManager: OwnerSecurityManager,
    ownerQaContext: OwnerQaContext,
    languageManager: LanguageManager,
    navController: NavHostController = rememberNavController()
) {
    // Called outside any destination, so these view models belong to the host's owner and are
    // shared by every route below; scan state survives leaving and re-entering the scan route.
    val scanFlowViewModel: ScanFlowViewModel = hiltViewModel()
    val paymentViewModel: PaymentViewModel = hiltViewModel()
    val authViewModel: AuthViewModel = hiltViewModel()
    val scanFlowState by scanFlowViewModel.state.collectAsState()
    val scanUiState by scanFlowViewModel.uiState.collectAsState()
    val isOnline by networkStatusMonitor.isOnline().collectAsState()
    val context = LocalContext.current
    val hapticView = LocalView.current
    val scope = rememberCoroutineScope()
    val bannerMessage = remember { mutableStateOf<String?>(null) }
    val showPurgeConfirm = remember { mutableStateOf(false) }
    // stringResource is composable and cannot be called inside the coroutine, so the three
    // messages are resolved during composition and captured by purgePrivateData.
    val purgeSuccessMessage = stringResource(R.string.purge_complete)
    val purgeRemotePendingMessage = stringResource(R.string.purge_remote_pending)
    val purgeErrorMessage = stringResource(R.string.purge_failed)

    // Users who have not accepted the current policy start at the consent screen.
    val startDestination = if (consentStore.hasAcceptedCurrentPolicy()) "home" else "consent"

    // Runs in the composition's coroutine scope, so leaving this composable cancels a purge still
    // in progress. Logout and navigation happen only on success; on failure the user stays where
    // they are and only the error banner is shown.
    fun purgePrivateData() {
        scope.launch {
            dataPurgeService.purgeAllUserData()
                .onSuccess { result ->
                    authViewModel.logout()
                    // A failed remote wipe still counts as success here: the user is logged out
                    // and sent to consent, and only the banner text differs.
                    bannerMessage.value = if (result.remoteWipeSucceeded) {
                        purgeSuccessMessage
                    } else {
                        purgeRemotePendingMessage
                    }
                    navController.navigate("consent") {
                        // popUpTo(0) inclusive empties the whole back stack, so Back cannot return
                        // to any screen that was showing purged data.
                        popUpTo(0) { inclusive = true }
                    }
                }
                .onFailure {
                    bannerMessage.value = purgeErrorMessage
                }
        }
    }

    // The dialog is closed before the purge starts, so a second tap cannot launch another purge
    // from the same dialog.
    if (showPurgeConfirm.value) {
        AlertDialog(
            onDismissRequest = { showPurgeConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showPurgeConfirm.value = false
                    purgePrivateData()
                }) { Text(stringResource(R.string.purge)) }
            },
            dismissButton = {
                TextButton(onClick = { showPurgeConfirm.value = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.purge_title)) },
            text = { Text(stringResource(R.string.purge_body)) }
        )
    }

    Scaffold(topBar = { LongevityTopBarStub() }) { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {
            // Drawn outside the NavHost, so it shows above every destination while the monitor
            // reports offline.
            if (!isOnline) {
                OfflineBanner(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
            }
            // weight(1f) gives the NavHost only the height left after the offline banner and
            // message card, so neither is pushed off screen.
            NavHost(
                navController = navController,
                startDestination = startDestination,
                modifier = Modifier.weight(1f)
            ) {
                composable("consent") {
                    ConsentScreen(
                        consentStore = consentStore,
                        onAccepted = {
                            navController.navigate("auth") {
                                // Removes consent from the stack, so Back from auth leaves the
                                // graph instead of reopening the consent screen.
                                popUpTo("consent") { inclusive = true }
                            }
                        }
                    )
                }

                composable("auth") {
                    AuthLoginScreen(
                        viewModel = authViewModel,
                        onAuthenticated = {
                            navController.navigate("home") {
                                // Same pattern: auth is dropped once the user is signed in, so
                                // Back from home does not return to login.
                                popUpTo("auth") { inclusive = true }
                            }
                        }
                    )
                }

                composable("home") {
                    HomeScreen(
                        onOpenReports = { navController.navigate("reports") },
                        onOpenRoadmap = { navController.navigate("roadmap") },
                        onOpenOwnerConsole = { navController.navigate("owner") },
                        onOpenSettings = { navController.navigate("settings") },
                        onOpenSubscriptionDetail = { navController.navigate("settings_subscription") },
                        onOpenConsentCenter = { navController.navigate("settings_consent") },
                        onOpenLegal = { navController.navigate("settings_legal") },
                        onLogout = {
                            authViewModel.logout()
                            navController.navigate("consent") {
                                // Pops home and everything above it before showing consent, so
                                // signed-in screens are unreachable with Back after logout.
                                popUpTo("home") { inclusive = true }
                            }
                        },
                        onStartScan = { track -> navController.navigate("scan/$track") },
                        onStartDailyPlan = { navController.navigate("daily_plan") }
                    )
                }

                composable(
                    route = "scan/{track}",
                    arguments = listOf(navArgument("track") { type = NavType.StringType })
                ) {
                    // Receives the host-level scan state and view model instead of creating its
                    // own, so every visit to a scan track shares one flow state.
                    ScanFlowRoute(
                        navController = navController,
                        state = scanFlowState,
                        uiState = scanUiState,
                        viewModel = scanFlowViewModel
                    )
                }

                // Both values are query parameters; a link such as "report?sessionId=abc" gets
                // isOffline = false from the default.
                composable(
                    route = "report?sessionId={sessionId}&isOffline={isOffline}",
                    arguments = listOf(
                        navArgument("sessionId") { type = NavType.StringType },
                        navArgument("isOffline") {
                            defaultValue = false
                            type = NavType.BoolType
                        }
                    )
                ) { entry ->
                    ReportRoute(navController = navController, arguments = entry.arguments)
                }

                composable(
                    route = "roadmap/edit?planId={planId}",
                    arguments = listOf(navArgument("planId") {
                        defaultValue = ""
                        type = NavType.StringType
                    })
                ) { entry ->
                    RoadmapEditRoute(navController = navController, arguments = entry.arguments)
                }

                composable(
                    route = "compare?reportId={reportId}&baselineId={baselineId}",
                    arguments = listOf(
                        navArgument("reportId") {
                            // Opening plain "compare" yields reportId = "latest" with the
                            // baselineId default.
                            defaultValue = "latest"
                            type = NavType.StringType
                        },
                        navArgument("baselineId") {
                            defaultValue = ""
                            type = NavType.StringType
                        }
                    )
                ) { entry ->
                    CompareRoute(navController = navController, arguments = entry.arguments)
                }

                composable("daily_plan") {
                    DailyPlanRoute(navController = navController)
                }

                composable("reports") {
                    ReportsListRoute(navController = navController)
                }

                composable("roadmap") {
                    RoadmapListRoute(navController = navController)
                }

                composable("owner") {
                    OwnerConsoleRoute(navController = navController)
                }

                composable("subscription_plans") {
                    SubscriptionPlansRoute(navController = navController)
                }

                composable("settings_annual_report") {
                    AnnualReportRoute(navController = navController)
                }

                composable("settings") {
                    SettingsAdvancedRoute(navController = navController, onLogout = {
                        authViewModel.logout()
                        navController.navigate("consent") {
                            // Clears the entire stack rather than popping to home, since settings
                            // may be reached by paths that do not pass through home.
                            popUpTo(0) { inclusive = true }
                        }
                    })
                }

                composable("settings_subscription") {
                    SubscriptionDetailRoute(navController = navController)
                }

                composable("settings_consent") {
                    ConsentCenterRoute(navController = navController)
                }

                composable("settings_security") {
                    TwoFactorSettingsRoute(navController = navController)
                }

                composable("settings_psychology") {
                    PsychologyConsentRoute(navController = navController)
                }

                composable("settings_psychology_report") {
                    PsychologyReportRoute(navController = navController)
                }

                composable(
                    route = "settings_aida?reportId={reportId}",
                    arguments = listOf(navArgument("reportId") {
                        defaultValue = ""
                        type = NavType.StringType
                    })
                ) {
                    AidaRoute(navController = navController)
                }

                composable("premium_upsell") {
                    PremiumUpsellRoute(navController = navController)
                }

                composable("settings_undo") {
                    UndoCenterRoute(navController = navController)
                }

                composable("settings_logs") {
                    LogViewerRoute(navController = navController)
                }

                composable("settings_change_detail") {
                    ChangeDetailRoute(navController = navController)
                }

                composable("settings_reminders") {
                    SmartRemindersRoute(navController = navController)
                }

                composable("settings_backup_restore") {
                    BackupRestoreRoute(navController = navController)
                }

                composable("settings_faq") {
                    FaqSearchRoute(navController = navController)
                }

                // The tour is a full destination; dismissing it pops this entry and returns to the
                // previous screen.
                composable("settings_tour") {
                    UserTourDialog(onDismiss = { navController.popBackStack() })
                }

                // Called inside a destination, so this view model is scoped to the back stack
                // entry and is cleared when "upload_progress" is popped.
                composable("upload_progress") {
                    val vm:  UploadProgressViewModel = hiltViewModel()
                    val state by vm.ui.collectAsState()
                    UploadOverlay(state)
                }

                composable("offline_scan") {
                    OfflineScanRoute(navController = navController)
                }

                composable("settings_legal") {
                    LegalCenterRoute(
                        navController = navController,
                        languageManager = languageManager
                    )
                }

                composable("paywall") { entry ->
                    val source = entry.arguments?.getString("source") ?: "默认弹窗"
                    PaywallScreen(
                        viewModel = paymentViewModel,
                        subscriptionManager = subscriptionManager,
                        context = context,
                        view = hapticView,
                        entrySource = source,
                        onBack = { navController.popBackStack() }
                    )
                }
            }

            // Drawn outside any destination, so the purge result stays visible after navigation
            // has replaced the whole stack with consent.
            bannerMessage.value?.let { message ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp)
                ) {
                    Text(message, modifier = Modifier.padding(12.dp))
                }
            }
        }
    }
}
