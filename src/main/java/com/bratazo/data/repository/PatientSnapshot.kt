/*
 * Holds a patient's masked name, last analysis time and cache-freshness flags.
 */
package com.bratazo.data.repository

data class PatientSnapshot(
    val patientId: String,
    val displayNameMasked: String,
    val lastAnalysisEpochMs: Long?,
    val fromCache: Boolean,
    val staleWarning: Boolean
)
