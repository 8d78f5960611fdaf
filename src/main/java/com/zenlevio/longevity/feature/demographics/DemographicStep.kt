/*
 * Names the three demographic steps: country, income and household.
 */
package com.zenlevio.longevity.feature.demographics

enum class DemographicStep {
    Country,
    Income,
    Household
}
