/*
 * Runs when the user confirms the purge dialog: it hides the dialog, then hands its captured
 * collaborators, banner state and message strings to purgePrivateData.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.zenlevio.longevity.data.purge.DataPurgeService
import com.zenlevio.longevity.presentation.auth.AuthViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Confirm handler for the purge dialog. It passes its captured scope, services, messages and state
 * on to purgePrivateData.
 */
internal class ConfirmPurgeAction(
    private val showPurgeConfirmation: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val dataPurgeService: DataPurgeService,
    private val authViewModel: AuthViewModel,
    private val purgeCompleteMessage: String,
    private val purgePendingMessage: String,
    private val navController: NavHostController,
    private val bannerMessage: MutableState<String?>,
    private val purgeFailedMessage: String
) : () -> Unit {

    override fun invoke() {
        // Cleared before purgePrivateData is called, so the dialog is dismissed whatever the purge
        // outcome.
        showPurgeConfirmation.value = false
        // The argument order must match purgePrivateData's parameters; the complete, pending and
        // failed messages are all Strings, so swapping them would still compile.
        purgePrivateData(
            scope,
            dataPurgeService,
            authViewModel,
            purgeCompleteMessage,
            purgePendingMessage,
            navController,
            bannerMessage,
            purgeFailedMessage
        )
    }
}
