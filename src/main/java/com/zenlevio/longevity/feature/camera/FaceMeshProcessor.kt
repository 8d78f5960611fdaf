/*
 * Runs ML Kit face detection on one camera frame and turns the largest face into a ScanFrame
 * holding a positioning tip, a readiness percentage, a pass flag and fused metadata. For a
 * detected face, toScan gathers landmark and contour points and derives symmetry, eye openness, an
 * expression confidence, cheek brightness and head-turn jitter. It pushes brightness, jitter and
 * eye openness into OnDeviceBioPipeline, then calls fuse and gate. OnDeviceBioPipeline is called
 * as a shared object, not as per-instance state.
 */
package com.zenlevio.longevity.feature.camera

import android.graphics.PointF
import android.graphics.Rect
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.zenlevio.longevity.core.biometric.OnDeviceBioPipeline
import com.zenlevio.longevity.domain.model.BiometricMetadata
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

/**
 * Continuous on-device face preprocessing; a frame is only marked ok once [OnDeviceBioPipeline] gates pass.
 */
class FaceMeshProcessor {

    /**
     * Classification mode supplies the eye-open and smiling probabilities read in toScan, and
     * contour mode supplies most of the mesh points.
     */
    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .enableTracking()
            .build(),
    )

    /**
     * metadata is null when no face was found or detection failed, and readyPct is then 0.
     */
    data class ScanFrame(
        val tip: String,
        val readyPct: Int,
        val faceOk: Boolean,
        val metadata: BiometricMetadata?,
    )

    /**
     * Suspends until the detector's success or failure listener resumes the continuation. A
     * failure yields a "Hold steady" frame rather than an exception.
     */
    suspend fun scan(
        image: InputImage,
        proxy: ImageProxy,
        frameW: Int,
        frameH: Int,
    ): ScanFrame = suspendCoroutine { cont ->
        detector.process(image)
            .addOnSuccessListener { faces ->
                val best = faces.maxByOrNull { faceArea(it.boundingBox) }
                // When the frame has no face, the result has readiness 0 and is not ok.
                if (best == null) {
                    cont.resume(ScanFrame("Center face in the ring", 0, false, null))
                    return@addOnSuccessListener
                }
                cont.resume(toScan(best, proxy, frameW, frameH))
            }
            .addOnFailureListener { cont.resume(ScanFrame("Hold steady", 0, false, null)) }
    }

    private fun toScan(
        face: Face,
        proxy: ImageProxy,
        frameW: Int,
        frameH: Int,
    ): ScanFrame {
        // Landmarks come first and contour points follow, and computeSymmetry pairs entries by
        // their position in this list.
        val points = mutableListOf<PointF>().also { list ->
            face.allLandmarks.forEach { list.add(it.position) }
            face.allContours.forEach { contour -> contour.points.forEach { list.add(it) } }
        }
        val symmetry = computeSymmetry(points)
        // A missing eye probability counts as 0.7.
        val leftEye = face.leftEyeOpenProbability ?: 0.7f
        val rightEye = face.rightEyeOpenProbability ?: 0.7f
        val eyeOpen = ((leftEye + rightEye) / 2f).coerceIn(0f, 1f)
        // A null smiling probability is dropped from the average, so 0.9, 0.9 and 0.0 give 0.6.
        // The floor of 0.2 keeps the value from dropping lower.
        val expression = listOfNotNull(leftEye, rightEye, face.smilingProbability)
            .average()
            .toFloat()
            .coerceIn(0.2f, 1f)

        val bbox = face.boundingBox
        val roiLuma = cheekLuma(proxy, bbox)
        // For example, pitch 9° and yaw 18° give 0.2 + 0.4 = 0.6. Anything at or beyond a combined
        // 45° clamps to 1.
        val jitter = (abs(face.headEulerAngleX) / 45f + abs(face.headEulerAngleY) / 45f).coerceIn(0f, 1f)
        // This runs before fuse on every detected face, so the pipeline has this frame's samples
        // first.
        OnDeviceBioPipeline.pushFrame(roiLuma, jitter, eyeOpen)

        val meta = OnDeviceBioPipeline.fuse(
            meshPoints = points.size.coerceAtLeast(1),
            symmetry = symmetry,
            landmarkConf = expression,
        )
        val tip = tipFor(face, frameW, frameH)
        // For example, a captureQuality of 0.734 gives 73.
        val pct = (meta.captureQuality * 100f).toInt().coerceIn(0, 100)
        // Because of &&, gate is only evaluated when no positioning tip applies.
        val ok = tip.isEmpty() && OnDeviceBioPipeline.gate(meta)

        return ScanFrame(
            tip = if (tip.isNotEmpty()) tip else "Hold still — reading",
            readyPct = pct,
            faceOk = ok,
            metadata = meta,
        )
    }

    /**
     * Checks run in order and the first match wins. In a 640×480 frame, a 200×200 box centred at
     * (320,240) has area ≈0.13 and centre 0.5, 0.5, so only the angle checks remain. An empty
     * result means the face is positioned well.
     */
    private fun tipFor(face: Face, w: Int, h: Int): String {
        val b = face.boundingBox
        val cx = b.exactCenterX() / w.coerceAtLeast(1)
        val cy = b.exactCenterY() / h.coerceAtLeast(1)
        val area = faceArea(b) / (w * h).toFloat().coerceAtLeast(1f)
        return when {
            area < 0.08f -> "Move closer"
            area > 0.38f -> "Move farther"
            cx < 0.35f -> "Move right"
            cx > 0.65f -> "Move left"
            cy < 0.30f -> "Move down"
            cy > 0.70f -> "Move up"
            abs(face.headEulerAngleY) > 18f -> "Face the camera"
            abs(face.headEulerAngleX) > 18f -> "Keep head level"
            else -> ""
        }
    }

    /**
     * The floor of 1 keeps an empty box from giving zero area.
     */
    private fun faceArea(b: Rect): Float = maxOf(1f, b.width().toFloat() * b.height())

    // Compares horizontal distances from the mean x of points taken from both ends of the list.
    private fun computeSymmetry(points: List<PointF>): Float {
        if (points.size < 4) return 0.5f
        val midX = points.map { it.x }.average().toFloat()
        var diff = 0f
        val n = minOf(40, points.size)
        var pairs = 0
        for (i in 0 until n) {
            val j = points.lastIndex - i
            // Stops at the middle so that no pair is counted twice.
            if (j <= i) break
            val a = points[i]
            val b = points[j]
            diff += abs(abs(a.x - midX) - abs(b.x - midX))
            pairs++
        }
        if (pairs == 0) return 0.5f
        // An average mismatch of 25 px gives 0.75, and 100 px or more gives 0.
        return (1f - diff / pairs / 100f).coerceIn(0f, 1f)
    }

    // Mean luma of the first plane over the cheek band of the face box, sampling every 4th pixel.
    private fun cheekLuma(proxy: ImageProxy, bbox: Rect): Float = try {
        val plane = proxy.planes[0]
        // The duplicate shares the content but has its own position and limit.
        val buffer = plane.buffer.duplicate()
        val rowStride = plane.rowStride
        // The sampled band is inset 15% on each side and spans 35–65% of the box height. x1 and y1
        // are forced past x0 and y0 so that at least one sample is attempted.
        val x0 = (bbox.left + bbox.width() * 0.15f).toInt().coerceIn(0, proxy.width - 1)
        val y0 = (bbox.top + bbox.height() * 0.35f).toInt().coerceIn(0, proxy.height - 1)
        val x1 = (bbox.right - bbox.width() * 0.15f).toInt().coerceIn(x0 + 1, proxy.width)
        val y1 = (bbox.top + bbox.height() * 0.65f).toInt().coerceIn(y0 + 1, proxy.height)
        var sum = 0L
        var count = 0
        var y = y0
        while (y < y1) {
            var x = x0
            while (x < x1) {
                // The index treats each pixel as one byte within its row.
                val idx = y * rowStride + x
                if (idx < buffer.limit()) {
                    sum += (buffer.get(idx).toInt() and 0xFF).toLong()
                    count++
                }
                x += 4
            }
            y += 4
        }
        // For example, a mean byte value of 128 gives about 0.502.
        if (count == 0) 0.5f else (sum.toFloat() / count / 255f).coerceIn(0f, 1f)
    } catch (_: Exception) {
        // Any exception during sampling yields the neutral value 0.5.
        0.5f
    }

    fun close() = detector.close()
}
