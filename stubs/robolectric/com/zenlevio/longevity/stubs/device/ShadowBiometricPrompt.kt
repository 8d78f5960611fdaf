// Stand-in for the device's biometric prompt under Robolectric: a shadow of the framework
// android.hardware.biometrics.BiometricPrompt that androidx.biometric 1.1.0 drives on API 35. Where a
// device waits for a finger, this answers at once through the callback on the given executor: success,
// unless a test set nextError. Named in robolectric.properties (shadows=...), so it replaces Robolectric's
// own ShadowBiometricPrompt, which holds the session until a test answers it.
package com.zenlevio.longevity.stubs.device

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(BiometricPrompt::class)
class ShadowBiometricPrompt {

    @Implementation
    fun authenticate(
        cancel: CancellationSignal?,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) = answer(null, executor, callback)

    @Implementation
    fun authenticate(
        crypto: BiometricPrompt.CryptoObject?,
        cancel: CancellationSignal?,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) = answer(crypto, executor, callback)

    private fun answer(
        crypto: BiometricPrompt.CryptoObject?,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) {
        val error = nextError
        nextError = null
        executor.execute {
            if (error != null) {
                callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, error)
            } else {
                callback.onAuthenticationSucceeded(successResult(crypto))
            }
        }
    }

    companion object {
        /** When set, the next prompt fails with this message (error code BIOMETRIC_ERROR_HW_UNAVAILABLE); reset after use. */
        @JvmStatic
        var nextError: String? = null

        @Resetter
        @JvmStatic
        fun reset() {
            nextError = null
        }

        // The (CryptoObject, int) constructor is hidden from apps.
        private fun successResult(crypto: BiometricPrompt.CryptoObject?): BiometricPrompt.AuthenticationResult =
            BiometricPrompt.AuthenticationResult::class.java
                .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
                .apply { isAccessible = true }
                .newInstance(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
    }
}
