/*
 * Shows a patient summary screen that follows the auth view model's state flow and draws one
 * branch per state: a sign-in prompt, a loading line, an error with a way back, or the logged-in
 * view. In the logged-in view, a missing patient shows only a refresh button. A loaded patient
 * gets a card with the masked name, last analysis time and data source, then the shared action
 * buttons. Refresh actions call viewModel.refreshPatient(), and every way back goes through the
 * caller's onLogout lambda.
 */
package com.zenlevio.longevity.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zenlevio.longevity.R
import com.zenlevio.longevity.presentation.auth.AuthUiState
import com.zenlevio.longevity.presentation.auth.AuthViewModel

@Composable
fun PatientScreen(
    viewModel: AuthViewModel,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the flow while this composable is shown, and reading through
    // the by delegate makes each new emission recompose the screen.
    val state by viewModel.state.collectAsState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.patient_overview_title), style = MaterialTheme.typography.titleLarge)
        Text(
            "Operated by Sample Clinic Ltd trading as Sample Labs (Company No. 00000000) — England & Wales, United Kingdom",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // State is a delegated property and cannot be smart cast, so binding it to s is what lets
        // the Error and LoggedIn branches read message and patient.
        when (val s = state) {
            AuthUiState.Idle -> {
                Text(stringResource(R.string.patient_sign_in_prompt))
                // In Idle the sign-in button only fires onLogout, so reaching the login screen is
                // left to the caller rather than the view model.
                Button(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.status_unauthenticated))
                }
            }
            AuthUiState.LoggingIn -> {
                Text(stringResource(R.string.loading_patient))
            }
            is AuthUiState.Error -> {
                Text(s.message, color = MaterialTheme.colorScheme.error)
                OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.back_to_login))
                }
            }
            is AuthUiState.LoggedIn -> {
                val p = s.patient
                // A logged-in state with no patient yet shows a lone refresh button, with neither
                // the card nor a back-to-login button.
                if (p == null) {
                    OutlinedButton(onClick = { viewModel.refreshPatient() }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.refresh))
                    }
                } else {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Text(stringResource(R.string.display_name_label, p.displayNameMasked))
                            Text(
                                stringResource(R.string.last_analysis_label, p.lastAnalysisEpochMs?.toString() ?: "--"),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                stringResource(
                                    R.string.source_label,
                                    (if (p.fromCache) {
                                        stringResource(R.string.source_offline_cache)
                                    } else {
                                        stringResource(R.string.source_live)
                                    })
                                        + if (p.staleWarning) " (stale)" else "",
                                ),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // Refresh and back-to-login buttons appear here only once a patient is loaded.
                    PatientActions(onRefresh = { viewModel.refreshPatient() }, onLogout = onLogout)
                }
            }
        }
        // This 8 dp spacer comes on top of the column's 12 dp spacing, so the gap below the last
        // item is 20 dp.
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Stacks a filled refresh button over an outlined back-to-login button, holds no state, and passes
 * each click straight to the lambda it was given.
 */
@Composable
private fun PatientActions(onRefresh: () -> Unit, onLogout: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.refresh))
        }
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.back_to_login))
        }
    }
}
