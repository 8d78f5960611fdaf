package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.presentation.auth.AuthUiState
import com.zenlevio.longevity.presentation.auth.AuthViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Dashboard Sign in -> login screen; bad input and a refused login show their error, success opens patient. */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun signInShowsErrorsThenOpensPatient() {
        app.startAtHome()
        app.tapText(app.str(R.string.nav_sign_in))
        app.onNodeWithText(app.str(R.string.email_label)).performTextReplacement(Accounts.PATIENT)
        for ((password, error) in listOf("short" to "invalid_credentials", "Wrong#Pass2026" to "HTTP 401")) {
            app.onNodeWithText(app.str(R.string.password_label)).performTextReplacement(password)
            app.tapText(app.str(R.string.login_label))
            app.awaitText(error, substring = true)
        }
        app.onNodeWithText(app.str(R.string.password_label)).performTextReplacement(Accounts.PATIENT_PASSWORD)
        app.tapText(app.str(R.string.login_label))
        app.awaitText(app.str(R.string.patient_overview_title))
    }
}

/** The host's AuthViewModel (hiltViewModel() on the activity, default key). */
internal fun AppRule.auth(): AuthViewModel = ViewModelProvider(activity)[AuthViewModel::class.java]

/** Signs in through the app's view model against the stand-in and waits for the session. */
internal fun AppRule.signIn(email: String, password: String) {
    auth().login(email, password)
    waitUntil(10_000) { (auth().state.value as? AuthUiState.LoggedIn)?.session?.email == email }
}
