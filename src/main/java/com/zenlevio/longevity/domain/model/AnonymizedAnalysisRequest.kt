/*
 * Bundles an anonymous id, demographics and biometric metadata; income band is a String here, not
 * IncomeBand.
 */
package com.zenlevio.longevity.domain.model

data class AnonymizedAnalysisRequest(
    val anonymousUserId: String,
    val countryCode: String,
    val incomeBand: String,
    val householdSize: Int,
    val hasDependents: Boolean,
    val biometricMetadata: BiometricMetadata
)
