/*
 * Drives login and logout for the UI through one AuthUiState stream and a separate owner-unlock
 * flag. Construction restores any stored session. login, restoreSession and refreshPatient run
 * repository calls in viewModelScope and write state only if no competing change happened
 * meanwhile. Each successful login or restore aligns the owner security session with the session's
 * owner flag. Logout drops the flag, deactivates the owner session and returns to Idle.
 */
package com.zenlevio.longevity.presentation.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenlevio.longevity.core.security.OwnerSecurityManager
import com.bratazo.data.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val ownerSecurityManager: OwnerSecurityManager
) : ViewModel() {

    private val _state = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    /**
     * Set only through setOwnerUnlocked and reset by logout; login and restore never change it.
     */
    private val _isOwnerUnlocked = MutableStateFlow(false)
    val isOwnerUnlocked: StateFlow<Boolean> = _isOwnerUnlocked.asStateFlow()

    fun setOwnerUnlocked(unlocked: Boolean) {
        _isOwnerUnlocked.value = unlocked
    }

    init {
        viewModelScope.launch { restoreSession() }
    }

    fun restoreSession() {
        viewModelScope.launch {
            val session = authRepository.currentSession()
            // With no stored session the current state is left as it is.
            if (session == null) return@launch
            // A login in progress takes precedence over the stored session
            if (_state.value is AuthUiState.LoggingIn) return@launch
            // Snapshot taken so the check after the suspending lookup can see whether a login
            // replaced the state meanwhile.
            val stateBeforeLookup = _state.value
            val patient = authRepository.getPatient(session.patientId).getOrNull()
            // So does a login that started or ended during the lookup.
            if (_state.value !== stateBeforeLookup) return@launch
            applyOwnerSession(session.isOwner)
            _state.value = AuthUiState.LoggedIn(
                session = session,
                patient = patient,
                isOwner = session.isOwner
            )
        }
    }

    fun login(email: String, password: String) {
        // Ignores a second call while one is in flight. The LoggingIn value set before launching
        // is also what makes restoreSession back off.
        if (_state.value is AuthUiState.LoggingIn) return
        _state.value = AuthUiState.LoggingIn
        viewModelScope.launch {
            val result = authRepository.login(email, password)
            result.fold(
                onSuccess = { session ->
                    // A failed patient lookup still logs in, just without patient data
                    val patient = runCatching {
                        authRepository.getPatient(session.patientId).getOrNull()
                    }.getOrNull()
                    applyOwnerSession(session.isOwner)
                    _state.value = AuthUiState.LoggedIn(
                        session = session,
                        patient = patient,
                        isOwner = session.isOwner
                    )
                },
                onFailure = { e ->
                    _state.value = AuthUiState.Error(
                        e.message?.takeIf { it.isNotBlank() }
                            ?: "Login failed: ${e.javaClass.simpleName}"
                    )
                }
            )
        }
    }

    fun refreshPatient() {
        // Does nothing unless logged in; the captured session is later compared to detect a logout
        // or re-login.
        val loggedIn = _state.value as? AuthUiState.LoggedIn ?: return
        viewModelScope.launch {
            val patient = authRepository.getPatient(loggedIn.session.patientId).getOrNull()
            // A failed lookup clears the patient to null rather than keeping the old one. A logout
            // or another login during the lookup wins: its state is kept.
            val current = _state.value as? AuthUiState.LoggedIn
            if (current?.session == loggedIn.session) _state.value = current.copy(patient = patient)
        }
    }

    fun logout() {
        // Cleared synchronously, before the suspending repository clear, so owner access ends at
        // once.
        _isOwnerUnlocked.value = false
        ownerSecurityManager.deactivateOwnerSession()
        viewModelScope.launch {
            authRepository.clearAuthState()
            _state.value = AuthUiState.Idle
        }
    }

    /**
     * Called on every successful login or restore, so a non-owner session deactivates any owner
     * session left from an earlier login.
     */
    private fun applyOwnerSession(isOwner: Boolean) {
        if (isOwner) {
            ownerSecurityManager.activateOwnerSession()
        } else {
            ownerSecurityManager.deactivateOwnerSession()
        }
    }
}
