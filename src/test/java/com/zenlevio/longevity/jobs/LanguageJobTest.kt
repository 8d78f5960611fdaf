package com.zenlevio.longevity.jobs

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dashboard's language button stores and applies en <-> ar, and its label flips. */
@RunWith(RobolectricTestRunner::class)
class LanguageJobTest {
    @get:Rule
    val app = AppRule()

    private fun toggle(label: String, expected: String) {
        app.tapText(label)
        assertEquals(expected, app.activity.languageManager.getLanguage())
        assertEquals(expected, AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // A device recreates the activity when the app's locales change; Robolectric only stores them.
        app.scenario.recreate()
        app.waitForIdle()
    }

    @Test
    fun toggleStoresAppliesAndFlipsLabel() {
        app.startAtHome()
        toggle("العربية (Arabic)", "ar")
        toggle("English (English)", "en")
        app.onNodeWithText("العربية (Arabic)").assertExists()
    }
}
