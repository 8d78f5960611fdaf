/*
 * Models login states: idle, a login in flight, a signed-in session with optional patient data and
 * owner flag, or an error message.
 */
package com.zenlevio.longevity.presentation.auth

import com.bratazo.data.repository.AuthSession
import com.bratazo.data.repository.PatientSnapshot

sealed interface AuthUiState {
    data object Idle : AuthUiState
    data object LoggingIn : AuthUiState
    data class LoggedIn(
        val session: AuthSession,
        val patient: PatientSnapshot?,
        val isOwner: Boolean = false
    ) : AuthUiState
    data class Error(val message: String) : AuthUiState
}
