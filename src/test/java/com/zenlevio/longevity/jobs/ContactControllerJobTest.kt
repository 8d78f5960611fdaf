/*
 * Checks that the dashboard's contact button starts an ACTION_SENDTO intent whose data is a mailto
 * URI for the controller's address.
 */
package com.zenlevio.longevity.jobs

import android.content.Intent
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dashboard's contact button sends a mailto intent to the controller. */
@RunWith(RobolectricTestRunner::class)
class ContactControllerJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun contactOpensMailto() {
        app.startAtHome()
        app.tapText(app.str(R.string.contact_controller))
        // The application shadow records activities started from any context in the app, so the
        // intent is read from it rather than from the activity.
        val intent = shadowOf(app.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:info@northwind-health.example", intent.dataString)
    }
}
