/*
 * Lists gated features, each with the lowest SubscriptionTier that unlocks it and a string
 * resource for its label. SubscriptionManager.isFeatureUnlocked compares tier ranks, so a feature
 * opens for its own tier and for every tier of higher rank.
 */
package com.zenlevio.longevity.core.subscription

import androidx.annotation.StringRes
import com.zenlevio.longevity.R

enum class Feature(val minimumTier: SubscriptionTier, @StringRes val labelRes: Int) {
    BASIC_SCAN(SubscriptionTier.FREE, R.string.feature_basic_scan),
    BIOLOGICAL_AGE(SubscriptionTier.FREE, R.string.feature_bio_age),
    TREND_CHARTS(SubscriptionTier.BASIC, R.string.feature_trends),
    PROTOCOL_CARDS(SubscriptionTier.BASIC, R.string.feature_protocols),
    PRIORITY_ANALYSIS(SubscriptionTier.PRO, R.string.feature_priority),
    DEMOGRAPHIC_INSIGHTS(SubscriptionTier.PRO, R.string.feature_insights),
    ELITE_PROTOCOLS(SubscriptionTier.ELITE, R.string.feature_elite_protocols),
    EARLY_ACCESS(SubscriptionTier.ELITE, R.string.feature_early_access),
    RESEARCH_EXPORT(SubscriptionTier.ELITE, R.string.feature_research_export),
    AFFILIATE_TOOLS(SubscriptionTier.AFFILIATE, R.string.feature_affiliate_tools)
}
