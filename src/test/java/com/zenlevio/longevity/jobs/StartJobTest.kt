/*
 * Checks the launch screen before anything else runs, then lets the rule's startAtHome give
 * consent and confirms that home shows the FREE plan label.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first screen is the consent gate, and home once consent was given. */
@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun firstStartShowsConsentThenHomeOnceGiven() {
        app.onNodeWithText(app.str(R.string.consent_continue)).assertExists()
        app.startAtHome()
        app.onNodeWithText(app.str(R.string.plan_label, app.str(R.string.tier_free))).assertExists()
    }
}
