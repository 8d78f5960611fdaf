/*
 * Immutable record of one discount: its kind, amount and covered tiers; the manager removes
 * discounts by id.
 */
package com.zenlevio.longevity.core.subscription.config

import com.zenlevio.longevity.core.subscription.SubscriptionTier

data class DiscountConfig(
    val id: String,
    val name: String,
    val type: DiscountType,
    val value: Double,
    val appliesTo: List<SubscriptionTier>
)
