/*
 * Walks consent from a fresh install. Continue stays disabled until all four toggles are ticked,
 * and accepting lands on the free-plan dashboard with consent stored. Opening sign-in and then
 * dropping the network makes the host redraw, and sign-in must stay on screen. A restart without
 * saved state still opens home, because consent persists in the store.
 */
package com.zenlevio.longevity.jobs

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.tap
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Continue only with all four ticks; accepting stores consent and opens home, also on the next start. */
@RunWith(RobolectricTestRunner::class)
class ConsentJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun continueNeedsAllFourTicksThenHomeNowAndNextStart() {
        val cont = app.onNodeWithText(app.str(R.string.consent_continue))
        // The toggles are ticked by index, so the loop depends on the consent screen exposing
        // exactly four toggleable nodes.
        val boxes = app.onAllNodes(isToggleable())
        // Continue is asserted disabled before each tick, so it must stay off after zero to three
        // ticks and turn on only after the fourth.
        for (i in 0 until 4) {
            cont.assertIsNotEnabled()
            boxes[i].tap()
        }
        cont.assertIsEnabled().tap()
        val home = app.str(R.string.plan_label, app.str(R.string.tier_free))
        app.onNodeWithText(home).assertExists()
        assertTrue(app.activity.consentStore.hasAcceptedCurrentPolicy())
        // The host redraws while sign-in is open (here the network drops): the back stack stays.
        app.tapText(app.str(R.string.nav_sign_in))
        val cm = app.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Calls onLost on every registered network callback to act as a dropped network without a
        // real connection.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        app.waitForIdle()
        // If the redraw reset navigation, home would be back on screen here.
        app.onNodeWithText(home).assertDoesNotExist()
        app.onNodeWithText(app.str(R.string.sign_in_medical_account)).assertExists()
        app.restart()
        app.onNodeWithText(home).assertExists()
    }
}
