package com.zenlevio.longevity.jobs

import android.os.Looper.getMainLooper
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.InputImage
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.feature.camera.FaceMeshProcessor
import com.zenlevio.longevity.navigation.CaptureResultHandler
import com.zenlevio.longevity.navigation.GuidanceReference
import com.zenlevio.longevity.presentation.scan.ScanFlowState
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

private const val W = 320
private const val H = 240

/** An interface answered by method name (what CameraX hands the analyzer; only the members read here). */
private inline fun <reified T> fake(vararg answers: Pair<String, Any>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answers.toMap()[m.name] } as T

/** NV21 frame: dark background; with [face], a bright 100x120 face in the middle with two dark eyes. */
private fun nv21(face: Int?) = ByteArray(W * H * 3 / 2) { i ->
    val x = i % W
    val y = i / W
    val eye = (x - 140) * (x - 140) + (y - 105) * (y - 105) < 25 || (x - 180) * (x - 180) + (y - 105) * (y - 105) < 25
    when {
        y >= H -> 128
        face != null && x in 110 until 210 && y in 60 until 180 -> if (eye) 30 else face
        else -> 16
    }.toByte()
}

/** J13: frames through FaceMeshProcessor and OnDeviceBioPipeline into the scan route's handlers and HUD. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class FaceScanJobTest {
    @get:Rule
    val app = AppRule()

    private val processor = FaceMeshProcessor()

    /** One frame as CameraModule's analyzer scans it; the detector answers on the main looper, idled here. */
    private fun scan(bytes: ByteArray): FaceMeshProcessor.ScanFrame {
        var frame: FaceMeshProcessor.ScanFrame? = null
        val plane = fake<ImageProxy.PlaneProxy>("getBuffer" to ByteBuffer.wrap(bytes), "getRowStride" to W, "getPixelStride" to 1)
        val proxy = fake<ImageProxy>("getPlanes" to arrayOf(plane), "getWidth" to W, "getHeight" to H)
        MainScope().launch {
            frame = processor.scan(InputImage.fromByteArray(bytes, W, H, 0, InputImage.IMAGE_FORMAT_NV21), proxy, W, H)
        }
        shadowOf(getMainLooper()).idle()
        return frame!!
    }

    @Test
    fun framesGiveGuidanceAndReadinessThenOneSubmittedCapture() {
        runCatching { MlKitContext.initialize(app.activity, listOf(CommonComponentRegistrar())) }
        app.openCamera()
        val model = app.scanModel()
        val guidance = GuidanceReference(model)

        val empty = scan(nv21(null))
        guidance(empty.tip, empty.readyPct, empty.metadata)
        app.onNodeWithText("Center face in the ring").assertExists()
        assertFalse(empty.faceOk)

        val last = (0 until 12).map { scan(nv21(if (it % 2 == 0) 150 else 230)) }.last() // a pulsing face
        guidance(last.tip, last.readyPct, last.metadata)
        assertTrue(last.faceOk)
        app.onNodeWithText("Hold still — reading").assertExists()
        app.onNodeWithText("Q ${last.readyPct}% ·", substring = true).assertExists()
        assertTrue(model.uiState.value.ringReady)

        val capture = CaptureResultHandler(model, mutableStateOf(false))
        capture(last.metadata!!)
        app.awaitText(app.str(R.string.biometric_analysis_complete))
        val done = model.state.value as ScanFlowState.Complete
        assertEquals(last.metadata!!.captureQuality, done.result.confidence)
        capture(last.metadata!!.copy(symmetryScore = 0f))
        assertSame(done, model.state.value)
    }
}
