package com.zenlevio.longevity.core.security

import android.content.Context
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zenlevio.longevity.R
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Owner challenge (strong biometric) and the owner session flag. The flag counts only together
 * with the hardware bond of this device and app, so a copied store does not carry it.
 */
@Singleton
class OwnerSecurityManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionStore: EncryptedSessionStore
) {
    fun challengeOwner(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(context),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onSuccess()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    onError(errString.toString())
                }
            }
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.owner_panel_title))
            .setNegativeButtonText(activity.getString(R.string.cancel_label))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
        prompt.authenticate(promptInfo)
    }

    fun isOwnerSessionActive(): Boolean =
        sessionStore.getString(DataLifecycleRegistry.KEY_OWNER_PRIVILEGE_ACTIVE) == "1" &&
            sessionStore.getString(DataLifecycleRegistry.KEY_OWNER_HARDWARE_BOND) == hardwareBond()

    fun activateOwnerSession() {
        sessionStore.putString(DataLifecycleRegistry.KEY_OWNER_HARDWARE_BOND, hardwareBond())
        sessionStore.putString(DataLifecycleRegistry.KEY_OWNER_PRIVILEGE_ACTIVE, "1")
    }

    fun deactivateOwnerSession() {
        sessionStore.remove(DataLifecycleRegistry.KEY_OWNER_PRIVILEGE_ACTIVE)
        sessionStore.remove(DataLifecycleRegistry.KEY_OWNER_HARDWARE_BOND)
    }

    /** SHA-256 of the device's ANDROID_ID and the package name, as hex. */
    private fun hardwareBond(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$androidId:${context.packageName}".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
