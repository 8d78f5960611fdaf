/*
 * Signs the patient in through the view model, then opens the patient overview with the
 * dashboard's sign-in button and checks it against the backend's data. Next it rewrites the latest
 * stored session in the app's Room database with an expired time before pressing refresh. Finally
 * it leaves through back to login and waits for the auth state to turn Idle before checking the
 * login screen.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import com.bratazo.data.local.AppDatabase
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.presentation.auth.AuthUiState
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The signed-in patient sees the masked name, last analysis and a live source; refresh; back to sign in logs out. */
@RunWith(RobolectricTestRunner::class)
class PatientOverviewJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun patientOverviewShowsLiveDataRefreshesAndLogsOut() {
        app.startAtHome()
        app.signIn(Accounts.PATIENT, Accounts.PATIENT_PASSWORD)
        app.tapText(app.str(R.string.nav_sign_in))
        val name = app.str(R.string.display_name_label, "J*** S****")
        app.awaitText(name)
        // The last analysis time is shown as the raw epoch-milliseconds number, not as a formatted
        // date.
        app.onNodeWithText(app.str(R.string.last_analysis_label, "1768210200000")).assertExists()
        app.onNodeWithText(app.str(R.string.source_label, app.str(R.string.source_live))).assertExists()

        // Once the stored session has expired, refresh falls back to the cached overview marked stale.
        val sessions = AppDatabase.create(app.activity).authSessionDao()
        // An expiresAtEpochMs of 0 is in the past for any clock, so the stored session counts as
        // expired.
        runBlocking { sessions.upsert(sessions.getLatest()!!.copy(expiresAtEpochMs = 0L)) }
        app.tapText(app.str(R.string.refresh))
        app.awaitText(app.str(R.string.source_label, app.str(R.string.source_offline_cache) + " (stale)"))
        app.onNodeWithText(name).assertExists()

        app.tapText(app.str(R.string.back_to_login))
        app.waitUntil(10_000) { app.auth().state.value == AuthUiState.Idle }
        app.onNodeWithText(app.str(R.string.sign_in_medical_account)).assertExists()
        app.onNodeWithText(app.str(R.string.patient_overview_title)).assertDoesNotExist()
    }
}
