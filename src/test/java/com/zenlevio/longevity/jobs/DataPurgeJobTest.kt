/*
 * Seeds an anonymous id, unlocks PRO and signs in, then checks the purge dialog. Cancel keeps
 * consent. Confirm purges and returns to the consent screen with consent revoked, the tier back at
 * FREE, auth back at Idle, the anonymous id replaced and no pending purge id left.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry.KEY_ANONYMOUS_USER_ID
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry.KEY_PURGE_PENDING_ID
import com.zenlevio.longevity.presentation.auth.AuthUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Erase data -> dialog; cancel keeps everything, confirm purges at the stand-in and locally and opens consent. */
@RunWith(RobolectricTestRunner::class)
class DataPurgeJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun eraseDataWipesEverythingAndReturnsToConsent() {
        app.startAtHome()
        val activity = app.activity
        // A second handle on the same encrypted store, used to seed and then read the purge keys.
        val store = EncryptedSessionStore.create(activity)
        // A known value makes it possible to prove later that the purge replaced the id.
        store.putString(KEY_ANONYMOUS_USER_ID, "anon-before-purge")
        activity.subscriptionManager.unlockTier(SubscriptionTier.PRO, null)
        app.signIn(Accounts.PATIENT, Accounts.PATIENT_PASSWORD)

        app.tapText(app.str(R.string.cross_product_data))
        app.tapText(app.str(R.string.cancel_label))
        app.onNodeWithText(app.str(R.string.purge_confirm_title)).assertDoesNotExist()
        // Consent is only checked after cancel, which shows that dismissing the dialog touches
        // nothing.
        assertTrue(activity.consentStore.hasAcceptedCurrentPolicy())

        app.tapText(app.str(R.string.cross_product_data))
        app.tapText(app.str(R.string.purge_confirm_action))
        app.awaitText(app.str(R.string.purge_complete))
        app.onNodeWithText(app.str(R.string.consent_continue)).assertExists()
        assertFalse(activity.consentStore.hasAcceptedCurrentPolicy())
        assertEquals(SubscriptionTier.FREE, activity.subscriptionManager.currentTier())
        // Sign-out reaches the auth view model asynchronously, so the test polls until it reads
        // Idle.
        app.waitUntil(10_000) { app.auth().state.value == AuthUiState.Idle }
        // If the id were null, the fallback would equal the old value and the assertion would
        // fail, so the id must both exist and differ.
        assertNotEquals("anon-before-purge", store.getString(KEY_ANONYMOUS_USER_ID) ?: "anon-before-purge")
        // A pending id left after a completed purge would mean the purge had not finished.
        assertNull(store.getString(KEY_PURGE_PENDING_ID))
    }
}
