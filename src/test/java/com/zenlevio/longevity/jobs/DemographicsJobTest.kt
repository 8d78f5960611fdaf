package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.model.IncomeBand
import com.zenlevio.longevity.presentation.scan.ScanFlowState
import com.zenlevio.longevity.presentation.scan.ScanFlowViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A phone-sized screen: the demographic steps do not scroll, and the income step is taller than the default one. */
internal const val PHONE = "w360dp-h760dp"

/** The host's scan view model (hiltViewModel() outside any destination: the activity owns it). */
internal fun AppRule.scanModel() = ViewModelProvider(activity)[ScanFlowViewModel::class.java]

/** Home -> Start scan -> demographics with [country] and the defaults (MEDIUM, household 1, age 40) -> camera. */
internal fun AppRule.openCamera(country: String = "GB") {
    startAtHome()
    tapText(str(R.string.start_30_second_scan))
    onNodeWithText("ISO country code").performTextReplacement(country)
    repeat(2) { tapText("Next") }
    tapText("Continue")
}

/** Three steps with their checks hand the profile to the scan flow and open the camera. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class DemographicsJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun threeCheckedStepsHandTheProfileToTheScanAndOpenTheCamera() {
        app.startAtHome()
        app.tapText(app.str(R.string.start_30_second_scan))
        val next = app.onNodeWithText("Next").assertIsNotEnabled()
        app.onNodeWithText("ISO country code").performTextReplacement("g1")
        app.onNodeWithText("Use 2-letter code").assertExists()
        next.assertIsNotEnabled()
        app.onNodeWithText("ISO country code").performTextReplacement("gb")
        next.assertIsEnabled().performClick()

        app.onAllNodes(isToggleable())[2].performClick() // LOW, MEDIUM, HIGH, PREMIUM
        app.tapText("Next")

        app.onNodeWithText("Age (18–90)").performTextReplacement("5") // typed digit by digit
        app.onNodeWithText("Age (18–90)").performTextInput("2")
        app.onNodeWithText("Household size (1–12)").performTextReplacement("13")
        app.onNodeWithText("Continue").assertIsNotEnabled()
        app.onNodeWithText("Household size (1–12)").performTextReplacement("2")
        app.onNode(isToggleable()).performClick()
        app.tapText("Continue")

        app.onNodeWithText("Grant camera permission to scan your face.").assertExists()
        assertEquals(0, app.onAllNodesWithText("Continue").fetchSemanticsNodes().size)
        val model = app.scanModel()
        assertEquals(ScanFlowState.ReadyForCapture, model.state.value)
        val profile = ScanFlowViewModel::class.java.getDeclaredField("demographics").apply { isAccessible = true }.get(model)
        assertEquals(DemographicProfile("GB", IncomeBand.HIGH, 2, true, 52), profile)
        assertEquals(52, model.uiState.value.chronologicalAge)
    }
}
