/*
 * Patient record with an id, a masked display name and an optional last-analysis time in epoch
 * milliseconds.
 */
package com.bratazo.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PatientResponseDto(
    val patientId: String,
    val displayNameMasked: String,
    val lastAnalysisEpochMs: Long?,
)
