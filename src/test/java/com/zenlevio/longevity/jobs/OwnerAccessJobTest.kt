package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.presentation.auth.AuthUiState
import com.zenlevio.longevity.stubs.device.ShadowBiometricPrompt
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A patient gets no owner button; the owner's button runs the device challenge, which must pass to open the panel. */
@RunWith(RobolectricTestRunner::class)
class OwnerAccessJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun onlyAnOwnerWhoPassesTheChallengeReachesThePanel() {
        app.startAtHome()
        app.signIn(Accounts.PATIENT, Accounts.PATIENT_PASSWORD)
        app.onNodeWithText(app.str(R.string.login_owner_hint)).assertExists()
        app.onNodeWithText(app.str(R.string.owner_panel_locked)).assertDoesNotExist()

        app.signIn(Accounts.OWNER, Accounts.OWNER_PASSWORD)
        ShadowBiometricPrompt.nextError = "Sensor unavailable"
        app.tapText(app.str(R.string.owner_panel_locked))
        app.awaitText("Sensor unavailable")
        app.onNodeWithText(app.str(R.string.live_tester_override)).assertDoesNotExist()

        app.openOwnerPanel()
        // A lock while the panel is open leaves it for home, and only it, also when the panel redraws on
        // its way out (here the owner signs out during its exit).
        app.mainClock.autoAdvance = false
        app.auth().setOwnerUnlocked(false)
        app.mainClock.advanceTimeByFrame()
        app.auth().logout()
        app.waitUntil(10_000) { app.auth().state.value == AuthUiState.Idle }
        app.mainClock.advanceTimeByFrame()
        app.mainClock.autoAdvance = true
        app.waitForIdle()
        app.onNodeWithText(app.str(R.string.live_tester_override)).assertDoesNotExist()
        app.onNodeWithText(app.str(R.string.plan_label, app.str(R.string.tier_free))).assertExists()
    }
}

/** Taps the owner button of a signed-in owner (the device stand-in answers success) and waits for the panel. */
internal fun AppRule.openOwnerPanel() {
    tapText(str(R.string.owner_panel_locked))
    awaitText(str(R.string.live_tester_override))
}
