/*
 * Drives the scan route with the device's front camera. A shared helper grants the camera
 * permission and answers the app's request the way the system would. The first test waits for the
 * ring to be ready, then for a Complete result. It checks that the result's confidence equals the
 * capture quality, and that after another second of frames the same result stays. The second test
 * feeds frames without a face and checks that the prompt stays at 0% and nothing is captured.
 */
package com.zenlevio.longevity.jobs

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.presentation.scan.ScanFlowState
import com.zenlevio.longevity.stubs.device.FrontCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home -> demographics -> camera; the app asks for its permissions and the user grants the camera alone. */
private fun AppRule.openCameraGrantingIt() {
    openCamera()
    waitForIdle()
    // Reads the permissions the app asked for and the request code it used.
    val asked = shadowOf(activity).lastRequestedPermission
    // Grants CAMERA in the app's permission state, so a later permission check passes as well.
    shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
    // The answers follow the order of the request: CAMERA is granted and every other permission is
    // denied.
    val answers = asked.requestedPermissions.map {
        if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    }
    @Suppress("DEPRECATION")
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers.toIntArray())
}

/** Lets the camera's frames run through the app for [ms] of real time. */
private fun AppRule.watch(ms: Long) {
    // Real time passes here because the camera's frames arrive on their own thread. Each pass
    // flushes the UI, then sleeps 20 ms.
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        waitForIdle()
        Thread.sleep(20)
    }
}

/** The scan route's own camera (the device stand-in) feeds FaceMeshProcessor, OnDeviceBioPipeline and the HUD. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class FaceScanJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun aSteadyFaceIsCapturedOnceAndItsAnalysisShown() {
        app.openCameraGrantingIt()
        val model = app.scanModel()
        // Calling waitForIdle inside the condition lets posted frame results reach the view model
        // between polls.
        app.waitUntil(10_000) { app.waitForIdle(); model.uiState.value.ringReady }
        app.onNodeWithText("Hold still — reading").assertExists()

        app.waitUntil(20_000) { app.waitForIdle(); model.state.value is ScanFlowState.Complete }
        app.awaitText(app.str(R.string.biometric_analysis_complete))
        val done = model.state.value as ScanFlowState.Complete
        // The confidence reported by the result is the capture quality measured during the scan.
        assertEquals(model.uiState.value.captureQuality, done.result.confidence)
        app.awaitText(done.result.biologicalAge.toString())
        app.watch(1_000)
        // assertSame shows that a second of further frames neither started another capture nor
        // replaced the result.
        assertSame(done, model.state.value)
    }

    @Test
    fun framesWithoutAFaceAskToCenterItAndCaptureNothing() {
        // Every frame becomes one flat value with no face in it. Scene is shared by all tests, so
        // finally puts the face back.
        FrontCamera.scene = { ByteArray(FrontCamera.WIDTH * FrontCamera.HEIGHT) { 16 } }
        try {
            app.openCameraGrantingIt()
            app.awaitText("Center face in the ring")
            app.watch(4_500) // longer than the hold
            // The progress stays at 0% because nothing was held in the ring.
            app.onNodeWithText("Center face in the ring · 0%").assertExists()
            assertEquals(ScanFlowState.ReadyForCapture, app.scanModel().state.value)
        } finally {
            FrontCamera.scene = FrontCamera::face
        }
    }
}
