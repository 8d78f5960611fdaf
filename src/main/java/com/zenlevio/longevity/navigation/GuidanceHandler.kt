/*
 * Adapts the scan view model's onGuidance to a three-argument function type, passing guidance
 * text, its index and optional metadata straight through.
 */
package com.zenlevio.longevity.navigation

import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.presentation.scan.ScanFlowViewModel

internal class GuidanceHandler(
    private val scanViewModel: ScanFlowViewModel
) : (String, Int, BiometricMetadata?) -> Unit {

    override fun invoke(text: String, index: Int, metadata: BiometricMetadata?) {
        scanViewModel.onGuidance(text, index, metadata)
    }
}
