/*
 * Builds the app's root screen: a scaffold holding an optional offline banner, the navigation host
 * and a card for any banner message, with the graph itself built by NavGraphRegistration from the
 * injected managers and view models. The banner text and the flag that shows the purge
 * confirmation dialog live here as remembered state; the graph and the dialog's actions get the
 * same state objects and write to them. purgePrivateData runs the wipe in a coroutine on the main
 * dispatcher. On success it logs out, posts a banner that says whether the remote wipe also
 * worked, and resets navigation to the consent screen.
 */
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
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
    // These view models are requested outside NavHost, so they come from the host's surrounding
    // ViewModelStoreOwner, and every destination that is handed them shares the same instances.
    val scanFlowViewModel: ScanFlowViewModel = hiltViewModel()
    val paymentViewModel: PaymentViewModel = hiltViewModel()
    val authViewModel: AuthViewModel = hiltViewModel()
    // Kept as State objects rather than delegated values, so the graph receives the holders and
    // reads the current value where it is used.
    val scanFlowState = scanFlowViewModel.state.collectAsState()
    val scanUiState = scanFlowViewModel.uiState.collectAsState()
    val isOnline by networkStatusMonitor.isOnline().collectAsState()
    val context = LocalContext.current
    val hapticView = LocalView.current
    val scope = rememberCoroutineScope()
    // A null value means no banner card is drawn. Nothing in this code clears it, so a message
    // stays until something writes a new value.
    val bannerMessage = remember { mutableStateOf<String?>(null) }
    val showPurgeConfirm = remember { mutableStateOf(false) }
    // Resolved during composition because stringResource is composable and cannot be called later
    // from the purge coroutine.
    val purgeSuccessMessage = stringResource(R.string.purge_complete)
    val purgeRemotePendingMessage = stringResource(R.string.purge_remote_pending)
    val purgeErrorMessage = stringResource(R.string.purge_failed)

    // Users who have not accepted the current policy start at the consent screen. Chosen once, as
    // a new start destination would rebuild the graph and reset the back stack.
    val startDestination = remember { if (consentStore.hasAcceptedCurrentPolicy()) LongevityRoutes.HOME else LongevityRoutes.CONSENT }

    // The dialog exists only while the flag is true. Cancel and outside-tap dismissal both go
    // through DismissPurgeAction.
    if (showPurgeConfirm.value) {
        AlertDialog(
            onDismissRequest = DismissPurgeAction(showPurgeConfirm),
            confirmButton = {
                TextButton(onClick = ConfirmPurgeAction(
                    showPurgeConfirm, scope, dataPurgeService, authViewModel, purgeSuccessMessage,
                    purgeRemotePendingMessage, navController, bannerMessage, purgeErrorMessage,
                )) { Text(stringResource(R.string.purge_confirm_action)) }
            },
            dismissButton = {
                TextButton(onClick = DismissPurgeAction(showPurgeConfirm)) {
                    Text(stringResource(R.string.cancel_label))
                }
            },
            title = { Text(stringResource(R.string.purge_confirm_title)) },
            text = { Text(stringResource(R.string.purge_confirm_body)) }
        )
    }

    Scaffold(topBar = { LongevityTopBar() }) { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {
            // isOnline is collected without an initial value, so isOnline() must return a
            // StateFlow, and the banner reflects its current value at first composition.
            if (!isOnline) {
                OfflineBanner(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
            }
            // weight(1f) gives the host the space left in the column, so the banner card below
            // stays on screen instead of being pushed off.
            NavHost(
                navController = navController,
                startDestination = startDestination,
                modifier = Modifier.weight(1f),
                builder = NavGraphRegistration(
                    consentStore, navController, authViewModel, languageManager, ownerQaContext,
                    subscriptionManager, ownerSecurityManager, showPurgeConfirm, dataSubjectExportService,
                    context, bannerMessage, subscriptionConfigManager, paymentViewModel, scanFlowViewModel,
                    scanUiState, scanFlowState, hapticView,
                ),
            )

            // The card sits under the navigation host in the same column, so it shows on every
            // destination while a message is set.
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

internal fun purgePrivateData(
    scope: CoroutineScope,
    dataPurgeService: DataPurgeService,
    authViewModel: AuthViewModel,
    purgeSuccessMessage: String,
    purgeRemotePendingMessage: String,
    navController: NavHostController,
    bannerMessage: MutableState<String?>,
    purgeErrorMessage: String,
) {
    // The coroutine belongs to the composition's scope, so leaving the host cancels an unfinished
    // purge. The main dispatcher keeps the state write and the navigate call on the UI thread.
    scope.launch(Dispatchers.Main) {
        dataPurgeService.purgeAllUserData()
            .onSuccess { result ->
                authViewModel.logout()
                // For example, local data wiped while remoteWipeSucceeded is false gives the
                // pending message rather than the success one.
                bannerMessage.value = if (result.remoteWipeSucceeded) {
                    purgeSuccessMessage
                } else {
                    purgeRemotePendingMessage
                }
                // popUpTo(0) with inclusive pops the whole back stack, so consent is the only
                // entry left and Back cannot return to screens from before the purge.
                navController.navigate(LongevityRoutes.CONSENT) {
                    popUpTo(0) { inclusive = true }
                }
            }
            .onFailure {
                // On failure there is no logout and no navigation, so the user stays on the
                // current screen with only the error banner.
                bannerMessage.value = purgeErrorMessage
            }
    }
}
