// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served here): only the members
// FaceMeshProcessor calls. No model can be had, so the detector finds at most one face: the part of the
// frame's luminance that stands out from the frame's border. Landmarks and the face contour are placed in
// that box, eye and smile probabilities are the luminance contrast where eyes and mouth sit, and head angles
// follow the box's offset from the frame centre. The image is read unrotated, in its own pixel coordinates.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object FaceDetection {
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}

class FaceDetectorOptions private constructor(
    internal val landmarkMode: Int,
    internal val contourMode: Int,
    internal val classificationMode: Int,
) {
    /** Performance mode and tracking are accepted and have no effect: there is one face and no model. */
    class Builder {
        private var landmarkMode = NONE
        private var contourMode = NONE
        private var classificationMode = NONE

        fun setPerformanceMode(@Suppress("UNUSED_PARAMETER") mode: Int) = this
        fun setLandmarkMode(mode: Int) = apply { landmarkMode = mode }
        fun setContourMode(mode: Int) = apply { contourMode = mode }
        fun setClassificationMode(mode: Int) = apply { classificationMode = mode }
        fun enableTracking() = this
        fun build() = FaceDetectorOptions(landmarkMode, contourMode, classificationMode)
    }

    companion object {
        private const val NONE = 1
        const val PERFORMANCE_MODE_FAST = 1
        const val LANDMARK_MODE_ALL = 2
        const val CONTOUR_MODE_ALL = 2
        const val CLASSIFICATION_MODE_ALL = 2
    }
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) {

    /** Runs at once on the calling thread; the listeners of the returned task run on the main thread. */
    fun process(image: InputImage): Task<List<Face>> =
        try {
            Tasks.forResult(listOfNotNull(detect(Luma.of(image))))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    fun close() = Unit

    private fun detect(luma: Luma): Face? {
        val w = luma.width
        val h = luma.height
        val step = maxOf(1, minOf(w, h) / 120)
        val band = maxOf(1, minOf(w, h) / 16)
        // The border band is the background: its mean and spread set what "stands out" means.
        var n = 0
        var sum = 0.0
        var sq = 0.0
        for (y in 0 until h step step) for (x in 0 until w step step) {
            if (x < band || y < band || x >= w - band || y >= h - band) {
                val v = luma[x, y].toDouble()
                sum += v
                sq += v * v
                n++
            }
        }
        if (n == 0) return null
        val mean = sum / n
        val threshold = maxOf(24.0, 3 * sqrt(maxOf(0.0, sq / n - mean * mean)))
        val xs = ArrayList<Int>()
        val ys = ArrayList<Int>()
        var total = 0
        for (y in 0 until h step step) for (x in 0 until w step step) {
            total++
            if (abs(luma[x, y] - mean) > threshold) {
                xs.add(x)
                ys.add(y)
            }
        }
        // Fewer than 2% of the samples standing out is no face.
        if (xs.size * 50 < total) return null
        xs.sort()
        ys.sort()
        // 2nd to 98th percentile, so stray pixels do not stretch the box.
        val cut = xs.size / 50
        val box = Rect(xs[cut], ys[cut], minOf(w, xs[xs.size - 1 - cut] + step), minOf(h, ys[ys.size - 1 - cut] + step))
        if (box.width() < 2 || box.height() < 2) return null

        fun at(fx: Float, fy: Float) = PointF(box.left + box.width() * fx, box.top + box.height() * fy)
        val leftEye = at(0.30f, 0.38f)
        val rightEye = at(0.70f, 0.38f)
        val landmarks = listOf(
            leftEye, rightEye, at(0.50f, 0.58f), at(0.35f, 0.76f), at(0.65f, 0.76f), at(0.50f, 0.84f),
            at(0.22f, 0.60f), at(0.78f, 0.60f), at(0.02f, 0.45f), at(0.98f, 0.45f),
        ).map { FaceLandmark(it) }
        val oval = (0 until 36).map { i ->
            val a = Math.toRadians(i * 10.0)
            at((0.5 + 0.5 * cos(a)).toFloat(), (0.5 + 0.5 * sin(a)).toFloat())
        }
        val classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL
        fun contrast(c: PointF, fw: Float, fh: Float): Float? =
            if (classify) luma.contrast(c, box.width() * fw, box.height() * fh, step) else null
        return Face(
            boundingBox = box,
            allLandmarks = if (options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL) landmarks else emptyList(),
            allContours = if (options.contourMode == FaceDetectorOptions.CONTOUR_MODE_ALL) listOf(FaceContour(oval)) else emptyList(),
            leftEyeOpenProbability = contrast(leftEye, 0.10f, 0.07f),
            rightEyeOpenProbability = contrast(rightEye, 0.10f, 0.07f),
            smilingProbability = contrast(at(0.50f, 0.78f), 0.20f, 0.07f),
            headEulerAngleX = (box.exactCenterY() / h - 0.5f) * 60f,
            headEulerAngleY = (box.exactCenterX() / w - 0.5f) * 60f,
        )
    }

    /** Luminance (0..255) of the image: the Y plane of NV21/YV12 bytes or of the first image plane, or the bitmap. */
    private class Luma(val width: Int, val height: Int, private val read: (Int, Int) -> Int) {
        operator fun get(x: Int, y: Int) = read(x, y)

        /** Standard deviation of the luminance around [c] within the half sizes, scaled so 32 gives 1. */
        fun contrast(c: PointF, halfW: Float, halfH: Float, step: Int): Float {
            var n = 0
            var sum = 0.0
            var sq = 0.0
            val x0 = (c.x - halfW).toInt().coerceIn(0, width - 1)
            val x1 = (c.x + halfW).toInt().coerceIn(x0, width - 1)
            val y0 = (c.y - halfH).toInt().coerceIn(0, height - 1)
            val y1 = (c.y + halfH).toInt().coerceIn(y0, height - 1)
            for (y in y0..y1 step step) for (x in x0..x1 step step) {
                val v = read(x, y).toDouble()
                sum += v
                sq += v * v
                n++
            }
            val m = sum / n
            return (sqrt(maxOf(0.0, sq / n - m * m)) / 32.0).toFloat().coerceIn(0f, 1f)
        }

        companion object {
            fun of(image: InputImage): Luma {
                val w = image.width
                val buffer = image.byteBuffer
                if (buffer != null) return Luma(w, image.height) { x, y -> buffer.get(y * w + x).toInt() and 0xFF }
                val plane = image.planes?.firstOrNull()
                if (plane != null) {
                    val b = plane.buffer
                    val row = plane.rowStride
                    val pixel = plane.pixelStride
                    return Luma(w, image.height) { x, y -> b.get(y * row + x * pixel).toInt() and 0xFF }
                }
                val bitmap = image.bitmapInternal ?: throw IllegalArgumentException("InputImage has no pixel data")
                return Luma(w, image.height) { x, y ->
                    val c = bitmap.getPixel(x, y)
                    (299 * (c shr 16 and 0xFF) + 587 * (c shr 8 and 0xFF) + 114 * (c and 0xFF)) / 1000
                }
            }
        }
    }
}
