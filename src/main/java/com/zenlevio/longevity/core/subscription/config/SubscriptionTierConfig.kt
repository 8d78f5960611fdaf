/*
 * Immutable snapshot of one tier's prices, description and features; the manager replaces whole
 * snapshots through copy.
 */
package com.zenlevio.longevity.core.subscription.config

import com.zenlevio.longevity.core.subscription.Feature
import com.zenlevio.longevity.core.subscription.SubscriptionTier

/**
 * isEnabled defaults to true, and nothing in the manager changes it.
 */
data class SubscriptionTierConfig(
    val tier: SubscriptionTier,
    val monthlyPriceUsd: Double,
    val yearlyPriceUsd: Double,
    val description: String,
    val features: List<Feature>,
    val isEnabled: Boolean = true
)
