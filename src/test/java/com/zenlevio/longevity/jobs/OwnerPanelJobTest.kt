/*
 * Drives the owner panel end to end: the owner signs in, the panel opens through the shared
 * openOwnerPanel helper, and each edit is checked in the app's state. After each tap the test
 * reads the activity's subscriptionConfigManager flows or its subscriptionManager directly. The
 * type helper scrolls the panel's scrollable container to a field by its label before replacing
 * the field's text, so fields further down can still be reached.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.subscription.Feature
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The owner edits a tier's price and features, adds and deletes a discount, overrides the tier, sees QA cards, closes. */
@RunWith(RobolectricTestRunner::class)
class OwnerPanelJobTest {
    @get:Rule
    val app = AppRule()

    private fun type(label: String, text: String) {
        app.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
        app.onNodeWithText(label).performTextReplacement(text)
    }

    @Test
    fun ownerEditsTiersDiscountsOverrideAndCloses() {
        app.startAtHome()
        app.signIn(Accounts.OWNER, Accounts.OWNER_PASSWORD)
        app.openOwnerPanel()
        val config = app.activity.subscriptionConfigManager

        // Requiring both the text and a click action picks the tier override button over other
        // nodes that show the same tier name. The tap changes the current tier at once.
        app.onNode(hasText(app.str(R.string.tier_pro)) and hasClickAction()).performClick()
        assertEquals(SubscriptionTier.PRO, app.activity.subscriptionManager.currentTier())

        // The first Edit button belongs to the BASIC tier, which is why BASIC is the tier read
        // back below.
        app.onAllNodesWithText(app.str(R.string.edit_label))[0].tap()
        type(app.str(R.string.monthly_label), "30")
        app.onNodeWithText(app.str(R.string.feature_priority)).tap()
        val basic = config.tierConfigs.value.getValue(SubscriptionTier.BASIC)
        assertEquals(30.0, basic.monthlyPriceUsd, 0.0)
        assertTrue(Feature.PRIORITY_ANALYSIS in basic.features)

        type(app.str(R.string.partner_code), "SPRING10")
        // The discount value field is found by its % label.
        type("%", "10")
        app.onNodeWithText(app.str(R.string.add_discount)).tap()
        assertEquals(listOf("SPRING10" to 10.0), config.discounts.value.map { it.name to it.value })
        app.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("SPRING10"))
        // The row's delete icon only asks for confirmation. The Delete text tapped next confirms
        // it, and only after that is the discount list empty.
        app.onNodeWithContentDescription(app.str(R.string.delete_label)).performClick()
        app.onNodeWithText(app.str(R.string.delete_label)).performClick()
        assertTrue(config.discounts.value.isEmpty())

        // Scrolling to the QA isolation cards shows that they render. Closing the panel then
        // returns to home, which shows the PRO plan set earlier.
        app.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(app.str(R.string.qa_isolation_title)))
        app.onNodeWithContentDescription(app.str(R.string.close_label)).performClick()
        app.onNodeWithText(app.str(R.string.plan_label, app.str(R.string.tier_pro))).assertExists()
    }
}
