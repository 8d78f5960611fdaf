/*
 * Holds one subscription tier's display data: name, whole-dollar monthly price, headline and
 * feature list.
 */
package com.zenlevio.longevity.core.owner

import com.zenlevio.longevity.core.subscription.SubscriptionTier

data class TierExperienceSnapshot(
    val tier: SubscriptionTier,
    val marketingName: String,
    val monthlyUsd: Int,
    val headline: String,
    val mockFeatures: List<String>,
)
