/*
 * Checks SubscriptionManager's tier state and Feature gating, building fresh managers on the same
 * encrypted store to see which values persist and how stored tier names load.
 */
package com.zenlevio.longevity.rules

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.Feature
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Subscription state and feature gating: rank rule, inactive tiers, expiry, stored tier names. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionTest {
    private val store = EncryptedSessionStore.create(ApplicationProvider.getApplicationContext())
    private val manager = SubscriptionManager(store)
    /**
     * Counts the Feature entries that the manager currently unlocks.
     */
    private fun unlockedCount(m: SubscriptionManager = manager) = Feature.entries.count(m::isFeatureUnlocked)

    @Test
    fun aTierUnlocksEveryFeatureOfItsRankAndBelow() {
        // Tiers are unlocked in enum order with no expiry, and each rank adds features to the ones
        // below it.
        val counts = SubscriptionTier.entries.map { manager.unlockTier(it, null); unlockedCount() }
        assertEquals(listOf(2, 4, 6, 9, 10), counts)
    }

    @Test
    fun anExpiredPaidTierUnlocksNothingAndStaysExpiredWhenLoaded() {
        manager.unlockTier(SubscriptionTier.PRO, Long.MAX_VALUE)
        assertEquals(6, unlockedCount())
        // An expiry of 1 ms is past, so the tier goes inactive and unlocks nothing, not even the
        // FREE features.
        manager.unlockTier(SubscriptionTier.PRO, 1L)
        assertFalse(manager.state.value.isActive)
        assertEquals(0, unlockedCount())
        // A manager loaded from the store keeps PRO and still sees it as inactive.
        val reloaded = SubscriptionManager(store)
        assertEquals(SubscriptionTier.PRO to false, reloaded.currentTier() to reloaded.state.value.isActive)
        assertEquals(0, unlockedCount(reloaded))
        // Downgrading stores FREE with no expiry, which restores the two FREE features after
        // reload.
        manager.downgradeToFree()
        assertEquals(2, unlockedCount(SubscriptionManager(store)))
        assertEquals(null, SubscriptionManager(store).state.value.expiresAtEpochMs)
    }

    @Test
    fun storedEliteLoadsAsProAndUnknownNamesAsFree() {
        // The stored name ELITE loads as PRO, and an unrecognised name falls back to FREE.
        store.putString("subscription_tier", "ELITE")
        assertEquals(SubscriptionTier.PRO, SubscriptionManager(store).currentTier())
        store.putString("subscription_tier", "PLATINUM")
        assertEquals(SubscriptionTier.FREE, SubscriptionManager(store).currentTier())
    }
}
