/*
 * Holds the baseline life expectancy for one country code and income band.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class DemographicTrendDto(
    val countryCode: String,
    val incomeBand: String,
    val baselineLifeExpectancy: Float
)
