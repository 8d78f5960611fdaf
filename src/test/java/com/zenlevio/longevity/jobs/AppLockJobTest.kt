package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.stubs.device.ShadowBiometricPrompt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A return from the background locks and the device prompt opens the app again; while locked
 * only the gate shows, a failed prompt puts its message on it, and Unlock opens the app.
 */
@RunWith(RobolectricTestRunner::class)
class AppLockJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun returnLocksFailureShowsOnGateUnlockOpensApp() {
        val content = app.onNodeWithText(app.str(R.string.consent_continue))
        val gate = app.onNodeWithText(app.str(R.string.app_lock_title))
        val lock = app.activity.appLockManager
        val seen = mutableListOf<Boolean>()
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { lock.isLocked.collect { seen += it } }
        app.scenario.moveToState(Lifecycle.State.CREATED)
        app.scenario.moveToState(Lifecycle.State.RESUMED)
        app.waitForIdle()
        watch.cancel()
        assertTrue(true in seen)
        content.assertExists()
        // The lock turning on while the screen is up (the return above fires two prompts here,
        // as the stand-in answers the first before the second is asked for).
        ShadowBiometricPrompt.nextError = "Sensor busy"
        lock.onAppBackgrounded()
        lock.onAppForegrounded()
        app.waitForIdle()
        gate.assertExists()
        app.onNodeWithText(app.str(R.string.app_lock_failed, "Sensor busy")).assertExists()
        content.assertDoesNotExist()
        app.tapText(app.str(R.string.app_lock_unlock))
        content.assertExists()
        gate.assertDoesNotExist()
    }
}
