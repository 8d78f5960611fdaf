/*
 * Carries the analysis reply: biological age, projected life expectancy in years, confidence and
 * protocol ids.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalysisResponseDto(
    val biologicalAge: Int,
    val projectedLifeExpectancyYears: Float,
    val confidence: Float,
    val protocolIds: List<String>
)
