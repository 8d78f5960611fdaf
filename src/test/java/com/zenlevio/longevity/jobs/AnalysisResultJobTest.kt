/*
 * Checks the scan analysis twice with one capture. First it submits the capture after the flow has
 * been reset, so the analysis has no profile and fails. Then it submits a GB/MEDIUM profile with
 * age 40 and the same capture, and checks the computed ages, the wellness estimate and the
 * percentages on the result screen. The test drives the activity-scoped scan view model directly
 * instead of the camera, so it needs no permission or frames.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.model.IncomeBand
import com.zenlevio.longevity.presentation.scan.ScanFlowState
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A submitted capture is analysed against the backend's baseline and shown on the result route. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class AnalysisResultJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun failureShowsTheBannerAndTheAnalysisShowsComputedResults() {
        app.openCamera()
        val model = app.scanModel()
        val meta = BiometricMetadata(46, averageConfidence = 0.5f, symmetryScore = 0.5f, captureQuality = 0.75f, deviceModelHash = "t")

        // The error banner comes from the view model's own check, so the failure never reaches the
        // backend.
        model.reset() // the profile is gone: the analysis fails
        model.submitBiometricMetadata(meta)
        // The analysis runs off the main thread, so the test polls for the banner text instead of
        // asserting it at once.
        app.awaitText("Demographics required before analysis.")
        assertTrue(model.state.value is ScanFlowState.Error)

        // The profile's last value, 40, is the chronological age that shows as "40" below and that
        // the biological age is compared with.
        model.submitDemographics(DemographicProfile("GB", IncomeBand.MEDIUM, 1, false, 40))
        // The metadata is submitted again unchanged, which shows that an Error state accepts a new
        // submission once a profile is present.
        model.submitBiometricMetadata(meta)
        app.awaitText(app.str(R.string.biometric_analysis_complete))
        // age 40 + 0.5*7.5 + 0.25*5.5 - 0.5*4.5 + 0.25 = 43.1 -> 43; GB/MEDIUM baseline 80 (not 78):
        // 80 + 3.75 - 1.5 - 3*0.15 = 81.8, blended (81.8*0.75 + 80*0.25) * 0.98 = 79.7, shown as 79
        app.awaitText("43")
        app.onNodeWithText("40").assertExists()
        // 43 biological minus 40 chronological gives the "3" years older.
        app.onNodeWithText(app.str(R.string.older_biologically, "3")).assertExists()
        app.onNodeWithText(app.str(R.string.wellness_estimate, "79")).assertExists()
        // onNodeWithText needs exactly one match, so 50% must appear once even though two of the
        // inputs are 0.5.
        app.onNodeWithText("50%").assertExists()
        app.onAllNodesWithText("75%").assertCountEquals(2)
    }
}
