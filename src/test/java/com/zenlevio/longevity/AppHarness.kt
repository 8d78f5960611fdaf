package com.zenlevio.longevity

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Starts the app as a launcher does: LongevityApplication (created by Robolectric for each test), then
 * MainActivity, which the device stand-in unlocks. [restart] is a new start without saved state.
 */
class AppRule(private val ui: ComposeTestRule = createEmptyComposeRule()) : ComposeTestRule by ui {
    lateinit var scenario: ActivityScenario<MainActivity>

    val activity: MainActivity
        get() {
            lateinit var current: MainActivity
            scenario.onActivity { current = it }
            return current
        }

    override fun apply(base: Statement, description: Description): Statement = ui.apply(object : Statement() {
        override fun evaluate() {
            scenario = ActivityScenario.launch(MainActivity::class.java)
            try {
                ui.waitForIdle()
                base.evaluate()
            } finally {
                scenario.close()
            }
        }
    }, description)

    fun restart() {
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        ui.waitForIdle()
    }

    fun str(id: Int, vararg args: Any): String = activity.getString(id, *args)

    /** Gives consent through the app's own store and starts again: the dashboard opens. */
    fun startAtHome() {
        activity.consentStore.acceptCurrentPolicy()
        restart()
    }

    fun tapText(text: String) = onNodeWithText(text).tap()

    /** Waits for work on other threads (the backend stand-in, Room) to show the text. */
    fun awaitText(text: String, substring: Boolean = false) =
        waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Accounts of the backend stand-in (stubs/backend/accounts.json). */
object Accounts {
    const val PATIENT = "jane.smith@patients.example"
    const val PATIENT_PASSWORD = "PatientOne#2026"
    const val OWNER = "owner@clinic.example"
    const val OWNER_PASSWORD = "OwnerAccess#2026"
}

/** Scrolls to the node when it sits in a scrolling column, then clicks it. */
fun SemanticsNodeInteraction.tap(): SemanticsNodeInteraction {
    runCatching { performScrollTo() }
    return performClick()
}
