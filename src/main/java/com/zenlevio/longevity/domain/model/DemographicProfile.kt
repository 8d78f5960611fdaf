/*
 * Holds a user's demographics, with income as the IncomeBand enum and age in whole years.
 */
package com.zenlevio.longevity.domain.model

data class DemographicProfile(
    val countryCode: String,
    val incomeBand: IncomeBand,
    val householdSize: Int,
    val hasDependents: Boolean,
    val chronologicalAgeYears: Int
)
