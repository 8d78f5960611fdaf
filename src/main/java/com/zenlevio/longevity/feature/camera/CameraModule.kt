/*
 * Shows a front-camera face scan that asks for camera, microphone and body-sensor permissions,
 * starts OnDeviceBioPipeline once the camera is granted, and feeds touch pressure to it. CameraX
 * binds a preview and an analysis use case. Each analysis frame goes through FaceMeshProcessor on
 * a single worker thread, and the result is posted to the main thread. There it updates the tip,
 * the percentage, the ring colour and a hold timer. The state shared across threads is the
 * provider reference and the captured flag, and dispose tears everything down in a fixed order.
 */
package com.zenlevio.longevity.feature.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.MotionEvent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.zenlevio.longevity.core.biometric.OnDeviceBioPipeline
import com.zenlevio.longevity.domain.model.BiometricMetadata
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers

/**
 * How long, in milliseconds, frames must stay faceOk with non-null metadata without a break before
 * capture fires.
 */
private const val HOLD_MS = 4_000L

/**
 * Single CameraX stream: preview + face mesh analysis on the **same** [ImageAnalysis] frames.
 * Fires [onMetadataCaptured] once when the face stays green with metadata for [HOLD_MS].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun CameraModule(
    modifier: Modifier = Modifier,
    onMetadataCaptured: (BiometricMetadata) -> Unit,
    onGuidance: (tip: String, readyPct: Int, metadata: BiometricMetadata?) -> Unit = { _, _, _ -> },
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Analysis runs on this one thread, so scans never overlap. Its shutdown in onDispose is also
    // how the provider listener detects that the composable has left.
    val executor = remember { Executors.newSingleThreadExecutor() }
    val processor = remember { FaceMeshProcessor() }
    // Set on the main thread once the provider resolves, so onDispose can unbind. It is still null
    // if dispose comes first.
    val providerRef = remember { AtomicReference<ProcessCameraProvider?>(null) }
    // Written on the main thread and read on the analyzer thread. It guards onMetadataCaptured so
    // it runs at most once, and it is never reset here.
    val captured = remember { AtomicBoolean(false) }
    var tip by remember { mutableStateOf("Align face in the ring") }
    var readyPct by remember { mutableIntStateOf(0) }
    var faceOk by remember { mutableStateOf(false) }
    // Zero means no hold is running. For example, if good frames start at t=1000, capture fires on
    // the first good frame at t≥5000, and any bad frame in between resets this to 0.
    var holdStartMs by remember { mutableLongStateOf(0L) }

    // Read once on first composition; after that only the permission callback updates these.
    var hasCamera by remember { mutableStateOf(hasPermission(context, Manifest.permission.CAMERA)) }
    var hasMic by remember { mutableStateOf(hasPermission(context, Manifest.permission.RECORD_AUDIO)) }

    // Only missing permissions are requested, so the result map can lack CAMERA when it was
    // already granted. The fallback check covers that case.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        hasCamera = results[Manifest.permission.CAMERA] == true ||
            hasPermission(context, Manifest.permission.CAMERA)
        hasMic = results[Manifest.permission.RECORD_AUDIO] == true ||
            hasPermission(context, Manifest.permission.RECORD_AUDIO)
        if (hasCamera) {
            OnDeviceBioPipeline.start(context)
        }
    }

    // BODY_SENSORS is requested here but not kept in state; only the camera result decides whether
    // the pipeline starts.
    LaunchedEffect(Unit) {
        val needed = buildList {
            if (!hasCamera) add(Manifest.permission.CAMERA)
            if (!hasMic) add(Manifest.permission.RECORD_AUDIO)
            if (!hasPermission(context, Manifest.permission.BODY_SENSORS)) {
                add(Manifest.permission.BODY_SENSORS)
            }
        }
        // The pipeline starts on exactly one path: here when nothing is missing, otherwise in the
        // launcher callback, and there only if the camera is granted.
        if (needed.isNotEmpty()) {
            permissionLauncher.launch(needed.toTypedArray())
        } else {
            OnDeviceBioPipeline.start(context)
        }
    }

    // Unbinding comes first so that no new frames reach the analyzer while the processor is closed
    // and the executor is shut down.
    DisposableEffect(lifecycleOwner) {
        onDispose {
            providerRef.get()?.unbindAll()
            processor.close()
            executor.shutdown()
            OnDeviceBioPipeline.stop()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInteropFilter { motion ->
                if (motion.actionMasked == MotionEvent.ACTION_DOWN ||
                    motion.actionMasked == MotionEvent.ACTION_MOVE
                ) {
                    // Returning true consumes down and move events; all other actions pass
                    // through.
                    OnDeviceBioPipeline.pushTouch(motion.pressure, motion.size)
                    true
                } else {
                    false
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        if (hasCamera) {
            AndroidView(
                factory = { ctx ->
                    PreviewView(ctx).apply {
                        implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                        scaleType = PreviewView.ScaleType.FILL_CENTER
                        // The listener below runs on the main executor because it touches
                        // surfaceProvider and binds to the lifecycle.
                        val providerFuture = ProcessCameraProvider.getInstance(ctx)
                        providerFuture.addListener(
                            {
                                // The listener runs only after the future completes, so get() does
                                // not wait here. If the composable has left by then (its executor is
                                // shut down), nothing is bound.
                                if (executor.isShutdown) return@addListener
                                val provider = providerFuture.get()
                                providerRef.set(provider)
                                val preview = Preview.Builder().build().also {
                                    it.setSurfaceProvider(surfaceProvider)
                                }
                                // KEEP_ONLY_LATEST drops frames that arrive while a scan is still
                                // running instead of queueing them.
                                val analysis = ImageAnalysis.Builder()
                                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                    .build()
                                analysis.setAnalyzer(
                                    executor,
                                    ImageAnalysis.Analyzer { imageProxy ->
                                        try {
                                            // After capture, frames are only closed, through
                                            // finally, and never scanned.
                                            if (captured.get()) return@Analyzer
                                            val mediaImage = imageProxy.image ?: return@Analyzer
                                            val input = InputImage.fromMediaImage(
                                                mediaImage,
                                                imageProxy.imageInfo.rotationDegrees,
                                            )
                                            // runBlocking holds the analyzer thread until the scan
                                            // finishes, so the finally block closes imageProxy
                                            // only after scan is done with it.
                                            val frame = kotlinx.coroutines.runBlocking(
                                                Dispatchers.Default,
                                            ) {
                                                processor.scan(
                                                    input,
                                                    imageProxy,
                                                    imageProxy.width,
                                                    imageProxy.height,
                                                )
                                            }
                                            // Compose state and both callbacks are only touched on
                                            // the main thread, which also serialises the
                                            // hold-timer checks.
                                            ContextCompat.getMainExecutor(ctx).execute {
                                                tip = frame.tip
                                                readyPct = frame.readyPct
                                                faceOk = frame.faceOk
                                                onGuidance(
                                                    frame.tip,
                                                    frame.readyPct,
                                                    frame.metadata,
                                                )
                                                val now = System.currentTimeMillis()
                                                val meta = frame.metadata
                                                if (frame.faceOk && meta != null) {
                                                    if (holdStartMs == 0L) {
                                                        holdStartMs = now
                                                    }
                                                    // compareAndSet makes a second qualifying frame,
                                                    // already queued on the main executor, a no-op.
                                                    if (now - holdStartMs >= HOLD_MS &&
                                                        captured.compareAndSet(false, true)
                                                    ) {
                                                        onMetadataCaptured(meta)
                                                    }
                                                } else {
                                                    // Any frame without a usable face or without
                                                    // metadata restarts the full hold.
                                                    holdStartMs = 0L
                                                }
                                            }
                                        } catch (_: Exception) {
                                        } finally {
                                            // Every frame is closed even on early return or
                                            // exception; CameraX delivers no further frames to the
                                            // analyzer while one is left open.
                                            imageProxy.close()
                                        }
                                    },
                                )
                                // Clears any earlier bindings from this provider before binding
                                // the preview and analysis pair.
                                provider.unbindAll()
                                provider.bindToLifecycle(
                                    lifecycleOwner,
                                    CameraSelector.DEFAULT_FRONT_CAMERA,
                                    preview,
                                    analysis,
                                )
                            },
                            ContextCompat.getMainExecutor(ctx),
                        )
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // Shown instead of the preview while the camera permission is missing; the ring and
            // the tip text are still drawn.
            Surface(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(24.dp),
            ) {
                Text("Grant camera permission to scan your face.")
            }
        }

        Canvas(modifier = Modifier.fillMaxSize()) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            // The radius is 30% of the shorter side; on a 1080×2400 canvas that gives 324 px.
            val radius = size.minDimension * 0.30f
            drawCircle(
                color = if (faceOk) Color(0xFF2ECC71) else Color(0xFFE74C3C),
                radius = radius,
                center = Offset(cx, cy),
                style = Stroke(width = 6f, cap = StrokeCap.Round),
            )
        }

        // With the initial state this reads "Align face in the ring · 0%".
        Text(
            text = "$tip · $readyPct%",
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(20.dp),
        )
    }
}

/**
 * Checks the current grant state of the permission against the given context.
 */
private fun hasPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
