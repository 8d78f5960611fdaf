/*
 * Navigation destination for the scan step, which layers a guidance HUD over the camera and reacts
 * to scan flow changes. Camera callbacks reach the view model through CaptureResultHandler and
 * GuidanceHandler. The HUD draws the scan UI state. Each new scan flow state runs handleScanResult
 * with the view, navigation controller, banner and capture lock.
 */
package com.zenlevio.longevity.navigation

import android.view.View
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenlevio.longevity.feature.camera.CameraModule
import com.zenlevio.longevity.presentation.scan.ScanFlowState
import com.zenlevio.longevity.presentation.scan.ScanFlowViewModel
import com.zenlevio.longevity.presentation.scan.ScanGuidanceHud
import com.zenlevio.longevity.presentation.scan.ScanUiState

@Composable
fun AnimatedContentScope.ScanRoute(
    entry: NavBackStackEntry,
    model: ScanFlowViewModel,
    scanUi: State<ScanUiState>,
    scanState: State<ScanFlowState>,
    view: View,
    navController: NavHostController,
    bannerMessage: MutableState<String?>,
) {
    // Remembered so the lock survives recomposition. The same state object is shared by the
    // capture handler and handleScanResult.
    val captureLocked = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        CameraModule(
            onMetadataCaptured = CaptureResultHandler(model, captureLocked),
            onGuidance = GuidanceHandler(model),
        )
        ScanGuidanceHud(
            state = scanUi.value,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
    // Keying on the flow state cancels any running effect and starts a new one each time a
    // different state arrives.
    LaunchedEffect(scanState.value) {
        handleScanResult(view, navController, scanState, bannerMessage, captureLocked)
    }
}
