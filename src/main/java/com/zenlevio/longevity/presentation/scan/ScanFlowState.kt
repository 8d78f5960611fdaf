/*
 * Closed set of scan-flow states, from capture through demographics and analysis to an error
 * message or a finished analysis result.
 */
package com.zenlevio.longevity.presentation.scan

import com.zenlevio.longevity.domain.model.AnalysisResult

sealed interface ScanFlowState {
    data object ReadyForCapture : ScanFlowState
    data object AwaitingDemographics : ScanFlowState
    data object Analysing : ScanFlowState
    data class Error(val message: String) : ScanFlowState
    data class Complete(val result: AnalysisResult) : ScanFlowState
}
