/*
 * Reacts to the current scan flow state: a completed scan gives haptic feedback and opens the
 * result screen above home, while an error shows its message in the banner and unlocks capture;
 * any other state is ignored.
 */
package com.zenlevio.longevity.navigation

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.zenlevio.longevity.presentation.scan.ScanFlowState

internal fun handleScanResult(
    view: View,
    navController: NavHostController,
    scanState: State<ScanFlowState>,
    bannerMessage: MutableState<String?>,
    captureLocked: MutableState<Boolean>
) {
    val state = scanState.value
    if (state is ScanFlowState.Complete) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        navController.navigate(LongevityRoutes.RESULT, PopToHomeAction)
    } else if (state is ScanFlowState.Error) {
        bannerMessage.value = state.message
        // Lets CaptureResultHandler accept the next capture so the user can retry.
        captureLocked.value = false
    }
}
