/*
 * Orders subscription levels by rank, which feature checks compare; AFFILIATE ranks highest, so it
 * unlocks every Feature.
 */
package com.zenlevio.longevity.core.subscription

import androidx.annotation.StringRes
import com.zenlevio.longevity.R

enum class SubscriptionTier(val rank: Int, @StringRes val labelRes: Int) {
    FREE(0, R.string.tier_free),
    BASIC(1, R.string.tier_basic),
    PRO(2, R.string.tier_pro),
    ELITE(3, R.string.tier_elite),
    AFFILIATE(4, R.string.feature_affiliate_tools)
}
