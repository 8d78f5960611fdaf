/*
 * Maps each route string from LongevityRoutes to the composable that renders it, handing down the
 * view models, managers and Compose state holders captured at construction. As a function from
 * NavGraphBuilder to Unit, an instance can be passed wherever a graph-building lambda is expected.
 * The same bannerMessage holder goes to the home, payment and camera destinations, so a value
 * written by one is read by the others. The same holds for showPurgeConfirmation on the home and
 * features screens. The scan flow runs from demographics to camera to result, and every step
 * shares scanViewModel and scanUi.
 */
package com.zenlevio.longevity.navigation

import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.company.LegalLinks
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.core.company.DataSubjectExportService
import com.zenlevio.longevity.core.locale.LanguageManager
import com.zenlevio.longevity.core.owner.OwnerQaContext
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.config.SubscriptionConfigManager
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.feature.compliance.LegalDocumentScreen
import com.zenlevio.longevity.feature.demographics.DemographicInputModule
import com.zenlevio.longevity.feature.payment.ModernCryptoCheckoutScreen
import com.zenlevio.longevity.presentation.auth.AuthViewModel
import com.zenlevio.longevity.presentation.payment.PaymentViewModel
import com.zenlevio.longevity.presentation.scan.ScanFlowViewModel
import com.zenlevio.longevity.presentation.scan.ScanUiState

/**
 * Registers all top-level Compose [composable] destinations for the app [NavHost].
 */
internal class NavGraphRegistration(
    private val consentStore: ComplianceConsentStore,
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel,
    private val languageManager: LanguageManager,
    private val ownerQaContext: OwnerQaContext,
    private val subscriptionManager: SubscriptionManager,
    private val ownerSecurityManager: com.zenlevio.longevity.core.security.OwnerSecurityManager,
    private val showPurgeConfirmation: MutableState<Boolean>,
    private val dataSubjectExportService: DataSubjectExportService,
    private val context: Context,
    private val bannerMessage: MutableState<String?>,
    private val subscriptionConfigManager: SubscriptionConfigManager,
    private val paymentViewModel: PaymentViewModel,
    private val scanViewModel: ScanFlowViewModel,
    private val scanUi: State<ScanUiState>,
    private val scanState: State<com.zenlevio.longevity.presentation.scan.ScanFlowState>,
    private val view: android.view.View,
) : (NavGraphBuilder) -> Unit {
    /**
     * Each call adds a destination keyed by its route; duplicate route strings here would collide
     * in the graph.
     */
    override fun invoke(builder: NavGraphBuilder) {
        // The with block puts the ConsentRoute instance in scope so its Content member can be
        // called with the back stack entry.
        builder.composable(LongevityRoutes.CONSENT) {
            with(ConsentRoute(consentStore = consentStore, navController = navController)) { Content(it) }
        }
        // The legal screens pair a bundled asset reference with a localized title resolved through
        // stringResource during composition.
        builder.composable(LongevityRoutes.LEGAL_PRIVACY) { LegalDocumentScreen(LegalLinks.ASSET_PRIVACY, stringResource(R.string.privacy_policy)) }
        builder.composable(LongevityRoutes.LEGAL_TERMS) { LegalDocumentScreen(LegalLinks.ASSET_TERMS, stringResource(R.string.terms_of_use)) }
        builder.composable(LongevityRoutes.LEGAL_ACCURACY) { LegalDocumentScreen(LegalLinks.ASSET_ACCURACY, stringResource(R.string.legal_doc_accuracy_title)) }
        builder.composable(LongevityRoutes.LEGAL_OPEN_SOURCE) { LegalDocumentScreen(LegalLinks.ASSET_OPEN_SOURCE, stringResource(R.string.legal_doc_open_source_title)) }
        // Home takes the most collaborators, including the purge confirmation flag and the data
        // export service shared with other screens.
        builder.composable(LongevityRoutes.HOME) {
            DashboardDestinationContent(
                backStackEntry = it,
                authViewModel = authViewModel,
                languageManager = languageManager,
                ownerQaContext = ownerQaContext,
                subscriptionManager = subscriptionManager,
                ownerSecurityManager = ownerSecurityManager,
                navController = navController,
                showPurgeConfirmation = showPurgeConfirmation,
                dataSubjectExportService = dataSubjectExportService,
                context = context,
                bannerMessage = bannerMessage,
            )
        }
        // Owner panel gets the subscription config manager as well as the regular subscription
        // manager and owner QA context.
        builder.composable(LongevityRoutes.OWNER_PANEL) {
            OwnerPanelDestinationContent(
                backStackEntry = it,
                authViewModel = authViewModel,
                subscriptionConfigManager = subscriptionConfigManager,
                subscriptionManager = subscriptionManager,
                ownerQaContext = ownerQaContext,
                navController = navController,
            )
        }
        // The login destination needs only the back stack entry, the auth view model and the
        // controller.
        builder.composable(LongevityRoutes.AUTH_LOGIN) {
            LoginDestinationContent(it, authViewModel = authViewModel, navController = navController)
        }
        // PatientRoute is invoked as a function on the back stack entry, like the features and
        // paywall routes below.
        builder.composable(LongevityRoutes.PATIENT) {
            with(PatientRoute(authViewModel = authViewModel, navController = navController)) { invoke(it) }
        }
        // The features gate receives the shared purge confirmation flag alongside payment and
        // subscription state.
        builder.composable(LongevityRoutes.FEATURES) {
            with(FeatureGateRoute(
                subscriptionManager = subscriptionManager,
                navController = navController,
                paymentViewModel = paymentViewModel,
                showPurgeConfirmation = showPurgeConfirmation,
            )) { invoke(it) }
        }
        // Paywall shares the same PaymentViewModel instance as the checkout destination registered
        // next.
        builder.composable(LongevityRoutes.PAYWALL) {
            with(PaywallRoute(
                paymentViewModel = paymentViewModel,
                navController = navController,
            )) { invoke(it) }
        }
        // No argument type is declared, so tier is read as a string from the route's arguments.
        builder.composable(
            route = LongevityRoutes.PAYMENT,
        ) { entry ->
            val arg = entry.arguments?.getString("tier") ?: "BASIC"
            // A missing argument falls back to "BASIC". A name that valueOf rejects, such as
            // "basic" in lower case, throws inside runCatching and also yields PaymentTier.BASIC.
            val tier = runCatching { PaymentTier.valueOf(arg) }.getOrDefault(PaymentTier.BASIC)
            // Keyed on tier, this effect runs once when the destination enters composition and
            // again only if tier changes, not on every recomposition.
            LaunchedEffect(tier) { EnsureCheckoutAction(paymentViewModel, tier)() }
            // Both callbacks are action objects built from the same tier and controller. On
            // completion, the unlocked tier and bannerMessage are passed on.
            ModernCryptoCheckoutScreen(
                viewModel = paymentViewModel,
                onDismiss = ResetCheckoutAction(paymentViewModel, navController),
                onComplete = UnlockedAction(tier, navController, bannerMessage),
            )
        }
        // Start of the scan flow, whose later steps share scanViewModel.
        builder.composable(LongevityRoutes.DEMOGRAPHICS) {
            // A Unit key makes reset run once each time this destination enters composition,
            // before any profile can be submitted.
            LaunchedEffect(Unit) {
                scanViewModel.reset()
            }
            // The profile is submitted to the shared view model before navigating, so the camera
            // destination starts only after submission.
            DemographicInputModule(
                onCompleted = { profile ->
                    scanViewModel.submitDemographics(profile)
                    navController.navigate(LongevityRoutes.CAMERA)
                },
            )
        }
        builder.composable(LongevityRoutes.CAMERA) {
            // ScanRoute receives the State holders rather than their current values, so it
            // reads the latest scan state itself as it changes.
            ScanRoute(
                entry = it,
                model = scanViewModel,
                scanUi = scanUi,
                scanState = scanState,
                view = view,
                navController = navController,
                bannerMessage = bannerMessage,
            )
        }
        // ResultsRoute gets the scanUi holder, not a snapshot, so it observes the scan state as it
        // updates.
        builder.composable(LongevityRoutes.RESULT) {
            ResultsRoute(it, scanUi)
        }
    }
}
