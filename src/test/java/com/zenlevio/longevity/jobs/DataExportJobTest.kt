/*
 * Checks that export starts a chooser whose ACTION_SEND target has type application/json and a
 * JSON payload in EXTRA_TEXT.
 */
package com.zenlevio.longevity.jobs

import android.content.Intent
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dashboard's export opens a share chooser carrying the JSON export. */
@RunWith(RobolectricTestRunner::class)
class DataExportJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun exportOpensChooserWithJsonPayload() {
        app.startAtHome()
        app.tapText(app.str(R.string.export_data))
        val chooser = shadowOf(app.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/json", send.type)
        val json = JSONObject(send.getStringExtra(Intent.EXTRA_TEXT)!!)
        // The export records the consent policy version in force when consent was accepted.
        assertEquals("2026-07-31", json.getString("consentPolicyVersion"))
        // No upgrade happened in this test, so the export reports the FREE tier.
        assertEquals("FREE", json.getString("subscriptionTier"))
    }
}
