/*
 * Submits a biometric capture to the scan view model once, then ignores later captures until the
 * shared lock flag is cleared.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.runtime.MutableState
import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.presentation.scan.ScanFlowViewModel

internal class CaptureResultHandler(
    private val scanViewModel: ScanFlowViewModel,
    private val captureLocked: MutableState<Boolean>
) : (BiometricMetadata) -> Unit {

    override fun invoke(mesh: BiometricMetadata) {
        // Only the first capture is submitted until the lock is released
        if (captureLocked.value) {
            return
        }
        // Set before submitting; handleScanResult resets it to false only on an Error state.
        captureLocked.value = true
        scanViewModel.submitBiometricMetadata(mesh)
    }
}
