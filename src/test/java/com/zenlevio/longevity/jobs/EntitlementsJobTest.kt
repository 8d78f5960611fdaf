/*
 * Opens the features route on FREE and counts unlocked and locked entries, then unlocks PRO and
 * counts again. It then follows each action. Start Analysis opens demographics. The Basic and Pro
 * buttons put the activity-scoped payment view model into SelectingChain for their tier with SOL
 * preselected. Erase data opens the purge dialog.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.presentation.payment.PaymentCheckoutState.SelectingChain
import com.zenlevio.longevity.presentation.payment.PaymentViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The features route lists what the tier unlocks and leads to analysis, checkout and the purge dialog. */
@RunWith(RobolectricTestRunner::class)
class EntitlementsJobTest {
    @get:Rule
    val app = AppRule()

    /**
     * fetchSemanticsNodes returns every match without asserting a count, so zero matches gives 0
     * rather than an error.
     */
    private fun count(text: String) = app.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun back() {
        // Back is dispatched inside onActivity, so it runs on the activity's thread.
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForIdle()
    }

    @Test
    fun featuresFollowTheTierAndEveryActionLeadsOn() {
        app.startAtHome()
        app.tapText(app.str(R.string.entitlements))
        app.onNodeWithText(app.str(R.string.current_tier_label, app.str(R.string.tier_free))).assertExists()
        // FREE shows 2 unlocked and 8 locked, 10 features in all.
        assertEquals(listOf(2, 8), listOf(count(app.str(R.string.feature_unlocked)), count(app.str(R.string.feature_locked))))
        app.activity.subscriptionManager.unlockTier(SubscriptionTier.PRO, null)
        app.waitForIdle()
        app.onNodeWithText(app.str(R.string.current_tier_label, app.str(R.string.tier_pro))).assertExists()
        // PRO shows 6 unlocked and 4 locked, the same 10 features regrouped.
        assertEquals(listOf(6, 4), listOf(count(app.str(R.string.feature_unlocked)), count(app.str(R.string.feature_locked))))

        app.tapText("Start Analysis")
        app.onNodeWithText(app.str(R.string.demographic_privacy_note)).assertExists()
        back()
        val payment = ViewModelProvider(app.activity)[PaymentViewModel::class.java]
        for ((label, tier) in listOf("Basic $25" to PaymentTier.BASIC, "Pro $100" to PaymentTier.PRO)) {
            app.tapText(label)
            // Both tiers open with SOL as the chosen chain.
            assertEquals(SelectingChain(tier, CryptoChain.SOL), payment.state.value)
            // Only the start of the text is fixed, so the node is matched by substring.
            app.onNodeWithText("Upgrade to ${tier.name}.", substring = true).assertExists()
            back()
        }
        app.tapText(app.str(R.string.erase_data))
        app.onNodeWithText(app.str(R.string.purge_confirm_title)).assertExists()
    }
}
