/*
 * Starts at home and unlocks PRO directly in the subscription manager, then checks that the plan
 * label follows the tier. It taps each dashboard button in turn, checks one string from its
 * destination, and goes back before the next tap. The data button comes last without a back,
 * because it opens the purge dialog rather than a route.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The plan label follows the tier and each button lands on its destination. Licences, language,
 * export and contact are checked by LegalDocumentsJobTest, LanguageJobTest, DataExportJobTest and
 * ContactControllerJobTest.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun planLabelAndEveryButtonLandsOnItsDestination() {
        app.startAtHome()
        app.activity.subscriptionManager.unlockTier(SubscriptionTier.PRO, null)
        app.onNodeWithText(app.str(R.string.plan_label, app.str(R.string.tier_pro))).assertExists()
        // Each pair maps a button label to a string that only its destination shows.
        mapOf(
            R.string.start_30_second_scan to R.string.demographic_privacy_note,
            R.string.upgrade_server_rules to R.string.membership_title,
            R.string.entitlements to R.string.features_label,
            R.string.nav_sign_in to R.string.sign_in_medical_account,
            R.string.privacy to R.string.privacy_policy,
            R.string.terms_medical to R.string.terms_of_use,
            R.string.accuracy to R.string.legal_doc_accuracy_title,
        ).forEach { (button, destination) ->
            app.tapText(app.str(button))
            app.onNodeWithText(app.str(destination)).assertExists()
            // Going back returns to the dashboard, so the next button in the map can be found and
            // tapped.
            app.activity.onBackPressedDispatcher.onBackPressed()
            app.waitForIdle()
        }
        app.tapText(app.str(R.string.cross_product_data))
        app.onNodeWithText(app.str(R.string.purge_confirm_title)).assertExists()
    }
}
