/*
 * Holds everything the scan composables draw as one immutable value; its defaults are the fresh
 * state that reset restores, with no result or error.
 */
package com.zenlevio.longevity.presentation.scan

import com.zenlevio.longevity.domain.model.AnalysisResult

data class ScanUiState(
    val phase: ScanPhase = ScanPhase.Initial,
    val tip: String = "Align face in the ring",
    val readyPct: Int = 0,
    val symmetry: Float = 0f,
    val captureQuality: Float = 0f,
    val fidelity: Float = 0f,
    val ringReady: Boolean = false,
    val chronologicalAge: Int = 0,
    val result: AnalysisResult? = null,
    val error: String? = null,
)
