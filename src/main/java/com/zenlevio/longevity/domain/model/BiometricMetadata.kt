/*
 * Summarizes a capture as a point count, confidence, symmetry and quality scores, and a device
 * model hash.
 */
package com.zenlevio.longevity.domain.model

data class BiometricMetadata(
    val meshPointCount: Int,
    val averageConfidence: Float,
    val symmetryScore: Float,
    val captureQuality: Float,
    val deviceModelHash: String
)
