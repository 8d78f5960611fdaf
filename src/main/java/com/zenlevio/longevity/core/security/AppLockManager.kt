package com.zenlevio.longevity.core.security

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zenlevio.longevity.R
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Locks the app each time it starts or returns from the background while the lock is enabled.
 * The lock is on unless the store's app_lock_enabled reads "false".
 */
@Singleton
class AppLockManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionStore: EncryptedSessionStore
) {
    private val _isLocked = MutableStateFlow(false)
    val isLocked: StateFlow<Boolean> = _isLocked.asStateFlow()

    /**
     * MainActivity reports the foreground from both onCreate and onStart, so only the first report
     * after a start or a return from the background locks.
     */
    private var inForeground = false

    fun onAppForegrounded() {
        if (inForeground) return
        inForeground = true
        if (isLockEnabled()) {
            _isLocked.value = true
        }
    }

    fun onAppBackgrounded() {
        inForeground = false
    }

    /**
     * Shows the device prompt (biometric or device credential). Success unlocks before onSuccess;
     * an error leaves the app locked and hands its message to onError.
     */
    fun authenticate(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(context),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    _isLocked.value = false
                    onSuccess()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    onError(errString.toString())
                }
            }
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.app_lock_title))
            .setSubtitle(activity.getString(R.string.app_lock_subtitle))
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()
        prompt.authenticate(promptInfo)
    }

    private fun isLockEnabled(): Boolean =
        sessionStore.getString(DataLifecycleRegistry.KEY_APP_LOCK_ENABLED) != "false"
}
