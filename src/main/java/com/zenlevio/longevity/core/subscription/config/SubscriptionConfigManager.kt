/*
 * Keeps tier pricing and features, plus a list of discounts, in memory as StateFlows that callers
 * observe through read-only views. Both flows are seeded during construction: tiers from built-in
 * defaults, discounts as an empty list. Every mutator follows the same pattern: copy the current
 * value into a mutable collection, edit the copy, then assign the copy back to the flow. Because
 * StateFlow ignores a value equal to the current one, an edit that changes nothing notifies no
 * collector.
 */
package com.zenlevio.longevity.core.subscription.config

import android.content.Context
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.Feature
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages subscription configuration for the admin panel.
 */
class SubscriptionConfigManager(
    private val sessionStore: EncryptedSessionStore
) {
    /**
     * Property initializers run in declaration order, so loadTierConfigs is called while the
     * instance is being constructed.
     */
    private val _tierConfigs = MutableStateFlow(loadTierConfigs())
    val tierConfigs: StateFlow<Map<SubscriptionTier, SubscriptionTierConfig>> = _tierConfigs.asStateFlow()

    private val _discounts = MutableStateFlow<List<DiscountConfig>>(loadDiscounts())
    val discounts: StateFlow<List<DiscountConfig>> = _discounts.asStateFlow()

    /**
     * In each default tier the yearly price is ten times the monthly price. ELITE's list is built
     * from Feature.entries, so any Feature constant added later joins ELITE automatically unless
     * it is AFFILIATE_TOOLS.
     */
    private fun loadTierConfigs(): Map<SubscriptionTier, SubscriptionTierConfig> {
        // Default configurations
        return mapOf(
            SubscriptionTier.BASIC to SubscriptionTierConfig(
                tier = SubscriptionTier.BASIC,
                monthlyPriceUsd = 25.0,
                yearlyPriceUsd = 250.0,
                description = "Essential \u2014 monthly basic scan & wellness guide",
                features = listOf(
                    Feature.BASIC_SCAN,
                    Feature.BIOLOGICAL_AGE,
                    Feature.TREND_CHARTS,
                    Feature.PROTOCOL_CARDS
                )
            ),
            SubscriptionTier.PRO to SubscriptionTierConfig(
                tier = SubscriptionTier.PRO,
                monthlyPriceUsd = 100.0,
                yearlyPriceUsd = 1000.0,
                description = "Pro Longevity \u2014 lab-style insights & telemetry hooks",
                features = listOf(
                    Feature.BASIC_SCAN,
                    Feature.BIOLOGICAL_AGE,
                    Feature.TREND_CHARTS,
                    Feature.PROTOCOL_CARDS,
                    Feature.PRIORITY_ANALYSIS,
                    Feature.DEMOGRAPHIC_INSIGHTS
                )
            ),
            SubscriptionTier.ELITE to SubscriptionTierConfig(
                tier = SubscriptionTier.ELITE,
                monthlyPriceUsd = 250.0,
                yearlyPriceUsd = 2500.0,
                description = "Clinic / Enterprise \u2014 multi-patient dashboard & diagnostic API (preview)",
                // Every feature except the affiliate tools
                features = Feature.entries.filter { it != Feature.AFFILIATE_TOOLS }
            )
        )
    }

    private fun loadDiscounts(): List<DiscountConfig> {
        return emptyList()
    }

    fun updateTierPrice(tier: SubscriptionTier, monthly: Double, yearly: Double) {
        val current = _tierConfigs.value.toMutableMap()
        // For a tier that already has a config, only the two prices change and the description,
        // features and isEnabled are kept; for example, updateTierPrice(PRO, 120.0, 1200.0) keeps
        // PRO's six features. A tier with no entry gets a new "Custom tier" config with no
        // features.
        current[tier] = current[tier]?.copy(
            monthlyPriceUsd = monthly,
            yearlyPriceUsd = yearly
        ) ?: SubscriptionTierConfig(
            tier = tier,
            monthlyPriceUsd = monthly,
            yearlyPriceUsd = yearly,
            description = "Custom tier",
            features = emptyList()
        )
        _tierConfigs.value = current
    }

    /**
     * No check is made for an existing id, so two discounts can share one id.
     */
    fun addDiscount(discount: DiscountConfig) {
        val current = _discounts.value.toMutableList()
        current.add(discount)
        _discounts.value = current
    }

    fun removeDiscount(id: String) {
        val current = _discounts.value.toMutableList()
        // Drops every discount with this id. An unknown id leaves an equal list, so the flow does
        // not emit.
        current.removeAll { it.id == id }
        _discounts.value = current
    }

    fun toggleFeature(tier: SubscriptionTier, feature: Feature) {
        val current = _tierConfigs.value.toMutableMap()
        // A tier with no config is ignored, so toggling cannot create a tier.
        val tierConfig = current[tier] ?: return
        
        val newFeatures = tierConfig.features.toMutableList()
        // Adding appends at the end; for example, toggling PRIORITY_ANALYSIS on BASIC makes it the
        // fifth feature. remove drops only the first match.
        if (feature in newFeatures) {
            newFeatures.remove(feature)
        } else {
            newFeatures.add(feature)
        }
        
        current[tier] = tierConfig.copy(features = newFeatures)
        _tierConfigs.value = current
    }

    companion object {
        /**
         * Builds the manager together with its session store from a Context.
         */
        fun create(context: Context): SubscriptionConfigManager {
            return SubscriptionConfigManager(EncryptedSessionStore.create(context))
        }
    }
}
