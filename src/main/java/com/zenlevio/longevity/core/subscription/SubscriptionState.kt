/*
 * Tier, optional expiry in epoch milliseconds, and whether it is active.
 */
package com.zenlevio.longevity.core.subscription

data class SubscriptionState(
    val tier: SubscriptionTier,
    val expiresAtEpochMs: Long?,
    val isActive: Boolean
)
