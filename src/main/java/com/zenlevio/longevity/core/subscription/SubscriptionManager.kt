/*
 * Holds the subscription tier and expiry as a StateFlow, loaded from EncryptedSessionStore at
 * construction and checked against the clock. unlockTier and downgradeToFree write to the store
 * first and then publish the new state. refreshEntitlements reloads from the store, while
 * overrideTier changes only the published state. isFeatureUnlocked reads the current state and
 * decides access by tier rank.
 */
package com.zenlevio.longevity.core.subscription

import android.content.Context
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.security.OwnerAccessPolicy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SubscriptionManager(
    private val sessionStore: EncryptedSessionStore
) {
    /**
     * loadState runs during construction, so the store must be readable when the manager is built.
     */
    private val _state = MutableStateFlow(loadState())
    val state: StateFlow<SubscriptionState> = _state.asStateFlow()

    fun currentTier(): SubscriptionTier = _state.value.tier

    fun isFeatureUnlocked(feature: Feature): Boolean {
        val current = _state.value
        // A paid tier that is not active unlocks no feature, while FREE is never blocked here.
        if (!current.isActive && current.tier != SubscriptionTier.FREE) return false
        // Example: PRO at rank 2 opens TREND_CHARTS at rank 1 but not ELITE_PROTOCOLS at rank 3.
        return current.tier.rank >= feature.minimumTier.rank
    }

    fun unlockTier(tier: SubscriptionTier, expiresAtEpochMs: Long?) {
        // A null expiry means no end date, so the tier counts as active.
        val newState = SubscriptionState(
            tier = tier,
            expiresAtEpochMs = expiresAtEpochMs,
            isActive = tier == SubscriptionTier.FREE || expiresAtEpochMs == null ||
                expiresAtEpochMs > System.currentTimeMillis()
        )
        persist(newState)
        _state.value = newState
    }

    fun overrideTier(tier: SubscriptionTier) {
        // Returns without change when owner tools are off. Nothing is persisted, so
        // refreshEntitlements or a new manager restores the stored tier; a non-FREE override ends
        // one day (86,400,000 ms) from now.
        if (!OwnerAccessPolicy.ownerToolsEnabled()) return
        _state.value = _state.value.copy(
            tier = tier,
            expiresAtEpochMs = if (tier == SubscriptionTier.FREE) null else System.currentTimeMillis() + 86_400_000L,
            isActive = true
        )
    }

    fun downgradeToFree() {
        val newState = SubscriptionState(
            tier = SubscriptionTier.FREE,
            expiresAtEpochMs = null,
            isActive = true
        )
        persist(newState)
        _state.value = newState
    }

    fun refreshEntitlements() {
        val loaded = loadState()
        val active = loaded.tier == SubscriptionTier.FREE || loaded.expiresAtEpochMs == null ||
            loaded.expiresAtEpochMs > System.currentTimeMillis()
        _state.value = loaded.copy(isActive = active)
    }

    private fun loadState(): SubscriptionState {
        val rawTier = sessionStore.getString(KEY_TIER) ?: SubscriptionTier.FREE.name
        val tier = migrateLegacyTier(rawTier)
        val expires = sessionStore.getLong(KEY_EXPIRES)
        val active = tier == SubscriptionTier.FREE || expires == null ||
            expires > System.currentTimeMillis()
        return SubscriptionState(tier, expires, active)
    }

    /**
     * The stored name ELITE is read as PRO, and any name that is not a SubscriptionTier constant
     * becomes FREE.
     */
    private fun migrateLegacyTier(tierName: String): SubscriptionTier =
        when (tierName) {
            "ELITE" -> SubscriptionTier.PRO
            else -> runCatching { SubscriptionTier.valueOf(tierName) }.getOrDefault(SubscriptionTier.FREE)
        }

    private fun persist(state: SubscriptionState) {
        sessionStore.putString(KEY_TIER, state.tier.name)
        // Removing the key, rather than keeping it, stops an expiry left by an earlier tier from
        // outliving it.
        if (state.expiresAtEpochMs != null) {
            sessionStore.putLong(KEY_EXPIRES, state.expiresAtEpochMs)
        } else {
            sessionStore.remove(KEY_EXPIRES)
        }
    }

    companion object {
        private const val KEY_TIER = "subscription_tier"
        private const val KEY_EXPIRES = "subscription_expires_at"
        val DEV_TIER_OPTIONS: List<SubscriptionTier> = SubscriptionTier.entries.filter { it != SubscriptionTier.FREE }

        fun create(context: Context): SubscriptionManager =
            SubscriptionManager(EncryptedSessionStore.create(context))
    }
}
