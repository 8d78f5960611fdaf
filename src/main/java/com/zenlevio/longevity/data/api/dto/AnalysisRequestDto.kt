/*
 * Holds the body sent to the analysis endpoint: country, income and household details plus summary
 * numbers from a mesh capture, all non-null.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalysisRequestDto(
    val anonymousUserId: String,
    val countryCode: String,
    val incomeBand: String,
    val householdSize: Int,
    val hasDependents: Boolean,
    val meshPointCount: Int,
    val averageConfidence: Float,
    val symmetryScore: Float,
    val captureQuality: Float,
    val deviceModelHash: String
)
