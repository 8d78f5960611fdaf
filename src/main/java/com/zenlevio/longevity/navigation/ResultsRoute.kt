/*
 * Navigation destination for scan results that hands the current scan UI state to ResultsScreen.
 * Reading scanUi.value here makes it recompose when that state changes.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.zenlevio.longevity.presentation.scan.ResultsScreen
import com.zenlevio.longevity.presentation.scan.ScanUiState

@Composable
fun AnimatedContentScope.ResultsRoute(
    entry: NavBackStackEntry,
    scanUi: State<ScanUiState>,
) {
    ResultsScreen(scanUi.value)
}
