/*
 * Holds one analysis outcome; chronological age and longevity delta default to zero when not
 * supplied.
 */
package com.zenlevio.longevity.domain.model

data class AnalysisResult(
    val biologicalAge: Int,
    val projectedLifeExpectancyYears: Float,
    val confidence: Float,
    val protocolIds: List<String>,
    val chronologicalAgeYears: Int = 0,
    val longevityDeltaYears: Int = 0
)
