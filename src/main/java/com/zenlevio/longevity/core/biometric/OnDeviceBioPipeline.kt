/*
 * Turns camera frame statistics, touches, motion and heart-rate sensors and microphone audio into
 * a capture-quality score, a pass/fail gate and a local age and life-expectancy estimate. start
 * registers the sensor listener and the microphone thread, which then update shared fields on
 * their own threads. pushFrame and pushTouch feed bounded rolling windows under one lock. fuse
 * reads those windows to build BiometricMetadata, which gate and estimateLocal then consume. stop
 * clears the windows and most of the derived state so that a later start begins fresh.
 */
package com.zenlevio.longevity.core.biometric

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import androidx.core.content.ContextCompat
import com.zenlevio.longevity.domain.model.AnalysisResult
import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.domain.model.DemographicProfile
import java.util.ArrayDeque
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * معالجة حيوية على الجهاز: جمع الإشارات من الكاميرا واللمس والمستشعرات والميكروفون،
 * ودمجها في بيانات وصفية مع بوابة جودة وتقدير محلي.
 */
object OnDeviceBioPipeline {
    /**
     * Every window is trimmed to this many values by push, whatever capacity the deque was created
     * with.
     */
    private const val N = 128
    private val lock = Any()
    /**
     * Luminance samples, one per frame; they feed both signal-to-noise and the camera pulse
     * estimate.
     */
    private val green = ArrayDeque<Float>(N)
    /**
     * Receives three values per frame (jitter, acceleration, rotation), so it spans about 42
     * frames.
     */
    private val motion = ArrayDeque<Float>(N)
    private val hrPulse = ArrayDeque<Float>(N)
    private val touchP = ArrayDeque<Float>(32)
    private val touchA = ArrayDeque<Float>(32)
    /**
     * Count of open-to-closed eye transitions since the last stop, capped at 4 when fuse weighs
     * it.
     */
    private var blinks = 0
    private var eyeEma = 0.7f
    private var lastEye = 0.7f
    private var accel = 0f
    private var gyro = 0f
    private var hasFpHw = false
    private var hasHwHr = false
    private var hrBpm = 0f
    /**
     * Makes a repeated start a no-op until stop clears it.
     */
    @Volatile private var started = false
    private var sm: SensorManager? = null

    // نَفَس + توتر صوت (AudioRecord 16kHz)
    @Volatile private var micRun = false
    private var micThread: Thread? = null
    private var audioStress = 0.5f
    private var respRate = 0.5f

    /**
     * Stores motion magnitudes for pushFrame and feeds hardware heart rate straight into the pulse
     * window.
     */
    private val imu = object : SensorEventListener {
        override fun onSensorChanged(e: SensorEvent) {
            when (e.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    val (x, y, z) = e.values; accel = sqrt(x * x + y * y + z * z)
                }
                Sensor.TYPE_GYROSCOPE -> {
                    val (x, y, z) = e.values; gyro = sqrt(x * x + y * y + z * z)
                }
                Sensor.TYPE_HEART_RATE -> {
                    val v = e.values.firstOrNull() ?: return
                    val bpm = v.coerceIn(40f, 200f)
                    hrBpm = bpm; hasHwHr = true
                    // Maps 40–200 bpm onto 0–1, so 120 bpm is pushed as 0.5.
                    synchronized(lock) { push(hrPulse, (bpm - 40f) / 160f) }
                }
            }
        }
        override fun onAccuracyChanged(s: Sensor?, a: Int) {}
    }

    fun start(context: Context) {
        if (started) return
        started = true
        val ctx = context.applicationContext
        hasFpHw = ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
        try {
            val manager = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sm = manager
            listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_HEART_RATE).forEach { t ->
                manager.getDefaultSensor(t)?.let {
                    // Marking hardware heart rate as present here makes pushFrame skip camera
                    // pulse estimation, even before the first reading arrives.
                    if (t == Sensor.TYPE_HEART_RATE) hasHwHr = true
                    manager.registerListener(imu, it, SensorManager.SENSOR_DELAY_GAME)
                }
            }
        } catch (_: Exception) { sm = null; hasHwHr = false }
        startMic(ctx)
    }

    fun stop() {
        micRun = false
        // Waits at most 400 ms for the audio loop to see the cleared flag and release the
        // recorder.
        try { micThread?.join(400) } catch (_: Exception) {}
        micThread = null
        try { sm?.unregisterListener(imu) } catch (_: Exception) {}
        sm = null
        synchronized(lock) { green.clear(); motion.clear(); hrPulse.clear(); touchP.clear(); touchA.clear() }
        blinks = 0; audioStress = 0.5f; respRate = 0.5f
        hrBpm = 0f; hasHwHr = false
        started = false
    }

    fun pushTouch(pressure: Float, size: Float) {
        synchronized(lock) {
            val p = pressure.coerceIn(0f, 1f)
            val s = size.coerceIn(0f, 1f)
            push(touchP, p); push(touchA, s)
        }
    }

    fun pushFrame(yMean01: Float, jitter: Float, eyeOpen: Float) {
        synchronized(lock) {
            push(green, yMean01)
            push(motion, jitter.coerceIn(0f, 1f))
            push(motion, (accel / 20f).coerceIn(0f, 1f))
            push(motion, (gyro / 8f).coerceIn(0f, 1f))
            // Without a heart-rate sensor, luminance stands in for the pulse, and bpm is
            // re-estimated from the green window on every frame.
            if (!hasHwHr) {
                push(hrPulse, yMean01)
                val b = bpmFromSeries(green)
                if (b > 0f) hrBpm = b
            }
            // Counts one blink when the eye goes from above 0.55 to below 0.25 between consecutive
            // frames.
            if (lastEye > 0.55f && eyeOpen < 0.25f) blinks++
            lastEye = eyeOpen
            // Slow average of eye openness: from 0.7, a fully closed frame moves it to 0.595.
            eyeEma = 0.85f * eyeEma + 0.15f * eyeOpen
        }
    }

    fun fuse(meshPoints: Int, symmetry: Float, landmarkConf: Float): BiometricMetadata =
        synchronized(lock) {
            val snrLum = snr(green)
            val snrHr = if (hrPulse.size >= 10) snr(hrPulse) else snrLum
            // With no motion samples, the default of 0.25 gives a quality of 0.75.
            val motionQ = (1f - avg(motion, 0.25f)).coerceIn(0f, 1f)
            // Example: 2 blinks, eyeEma 0.7, no fingerprint hardware gives 0.2 + 0.315 + 0.05 =
            // 0.565.
            val liveness = (0.4f * (blinks.coerceAtMost(4) / 4f) + 0.45f * eyeEma + if (hasFpHw) 0.15f else 0.05f).coerceIn(0f, 1f)
            val touchQ = run {
                // تماس ثابت: ضغط متوسط وحجم تلامس مستقر
                val pAvg = avg(touchP, 0.4f)
                val aAvg = avg(touchA, 0.3f)
                // Steadiness peaks at a contact size of 0.25; with pAvg 0.4 and aAvg 0.3, steady
                // is 0.95 and touchQ is 0.675.
                val steady = 1f - abs(aAvg - 0.25f)
                ((pAvg + steady) / 2f).coerceIn(0.3f, 1f)
            }
            // Mesh points count fully from 80 upward; 40 points contribute 0.2.
            val geo = 0.6f * symmetry.coerceIn(0f, 1f) + 0.4f * (meshPoints.coerceIn(1, 80) / 80f)
            val audioQ = ((1f - abs(audioStress - 0.5f)) * 0.5f + respRate * 0.5f).coerceIn(0.2f, 1f)
            // The eight weights sum to 1, so quality is a weighted average of scores that each lie
            // within 0–1.
            val quality = (0.20f * snrLum + 0.14f * snrHr + 0.12f * motionQ + 0.14f * liveness +
                    0.12f * geo + 0.10f * (landmarkConf.coerceIn(0f, 1f)) + 0.08f * touchQ + 0.10f * audioQ).coerceIn(0f, 1f)
            BiometricMetadata(
                meshPointCount = meshPoints.coerceAtLeast(1),
                averageConfidence = (0.45f * landmarkConf + 0.35f * liveness + 0.20f * touchQ).coerceIn(0f, 1f),
                symmetryScore = symmetry.coerceIn(0f, 1f),
                captureQuality = quality,
                deviceModelHash = deviceTag(),
            )
        }

    fun gate(m: BiometricMetadata): Boolean {
        // All three thresholds must hold; metadata failing any one of them is rejected.
        return m.captureQuality >= 0.55f && m.meshPointCount >= 4 && m.averageConfidence >= 0.40f
    }

    fun estimateLocal(d: DemographicProfile, m: BiometricMetadata, baseline: Float = 78f): AnalysisResult {
        val age = d.chronologicalAgeYears.coerceIn(18, 90)
        // Only readings in 45–120 bpm shift the age; 80 bpm adds 0.5 years.
        val hrAdj = if (hrBpm in 45f..120f) (hrBpm - 70f) * 0.05f else 0f
        // Example: age 40, symmetry 0.8, quality 0.6, confidence 0.5, household 2, 80 bpm and
        // stress 0.5 give 40 + 1.5 + 2.2 − 2.25 + 0.5 + 0.5 = 42.45, which rounds to 42.
        val bioAge = (age + (1f - m.symmetryScore) * 7.5f + (1f - m.captureQuality) * 5.5f -
            m.averageConfidence * 4.5f + (d.householdSize.coerceIn(1, 6) * 0.25f) + hrAdj +
            (audioStress - 0.5f) * 3.5f).roundToInt().coerceIn(18, 90)
        val adj = baseline + m.captureQuality * 5f - (1f - m.symmetryScore) * 3f -
            (audioStress - 0.5f) * 2f
        // Continuing the example: adj is 78 + 3 − 0.6 = 80.4, and a delta of −2 gives 80.1 years
        // after rounding to one decimal.
        val lifeExpectancyYears = adj + (age - bioAge) * 0.15f
        return AnalysisResult(
            biologicalAge = bioAge,
            projectedLifeExpectancyYears = (lifeExpectancyYears * 10f).roundToInt() / 10f,
            confidence = m.captureQuality,
            protocolIds = listOf("sleep_hygiene", "movement_daily", "nutrition_balance", "stress_recovery", "vascular_care"),
            chronologicalAgeYears = age,
            longevityDeltaYears = age - bioAge,
        )
    }

    // ---------- ميكروفون: نَفَس + توتر صوت ----------
    private fun startMic(context: Context) {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        // Without microphone permission, audio stays at its 0.5 defaults, which fuse and
        // estimateLocal still use.
        if (!granted || micThread != null) return
        micRun = true
        micThread = thread(name = "ondev-mic", isDaemon = true) {
            val rate = 16000
            val min = try {
                AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            } catch (_: Exception) { -1 }
            if (min <= 0) return@thread
            val rec = try {
                // The recorder buffer is twice the minimum, while each read asks for only the
                // minimum number of samples.
                AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min * 2)
            } catch (_: Exception) { return@thread }
            if (rec.state != AudioRecord.STATE_INITIALIZED) { rec.release(); return@thread }
            val buf = ShortArray(min)
            try {
                rec.startRecording()
                while (micRun) {
                    val n = rec.read(buf, 0, buf.size)
                    if (n > 0) {
                        var sum = 0.0
                        var zc = 0
                        var prev: Short = 0
                        for (i in 0 until n) {
                            val v = buf[i].toInt().toDouble()
                            sum += v * v
                            // Zero counts as non-negative, so only strict sign flips are counted
                            // as crossings.
                            if ((buf[i] >= 0) != (prev >= 0)) zc++
                            prev = buf[i]
                        }
                        // Root-mean-square level normalised to 16-bit full scale.
                        val rms = (sqrt(sum / n) / 32768.0).toFloat()
                        val zcr = zc.toFloat() / n
                        // توتر صوت: يرتفع مع الطاقة ومعدل عبور الصفر
                        audioStress = (1.2f * rms + 0.35f + 0.8f * zcr).coerceIn(0.2f, 0.95f)
                        // معدل تنفس: ينخفض كلما ارتفع معدل عبور الصفر
                        respRate = (1f - (zcr * 2.5f).coerceIn(0f, 1f)).coerceIn(0.2f, 1f)
                    }
                }
            } catch (_: Exception) {
            } finally {
                try { rec.stop() } catch (_: Exception) {}
                try { rec.release() } catch (_: Exception) {}
            }
        }
    }

    private fun bpmFromSeries(q: ArrayDeque<Float>): Float {
        // Requires at least 40 samples; 0 means no estimate, and pushFrame then keeps the previous
        // bpm.
        if (q.size < 40) return 0f
        val arr = q.toFloatArray()
        val mean = arr.average().toFloat()
        var prev = 0f; var lastPeak = -1
        val intervals = ArrayList<Int>(8)
        for (i in 1 until arr.size - 1) {
            val v = arr[i] - mean
            // A peak is a local maximum more than 0.008 above the mean, reached from at or below
            // the mean.
            if (prev <= 0f && v > 0.008f && arr[i] >= arr[i - 1] && arr[i] >= arr[i + 1]) {
                // Only gaps of 10–45 samples count as intervals; other gaps just move the
                // last-peak marker.
                if (lastPeak >= 0) { val iv = i - lastPeak; if (iv in 10..45) intervals += iv }
                lastPeak = i
            }
            prev = v
        }
        if (intervals.isEmpty()) return 0f
        // An average interval of 30 samples gives 60 bpm and 20 gives 90, clamped to 45–160.
        return (1800.0 / intervals.average()).toFloat().coerceIn(45f, 160f)
    }

    private fun snr(q: ArrayDeque<Float>): Float {
        // Fewer than 10 samples yields a fixed 0.35.
        if (q.size < 10) return 0.35f
        val mean = avg(q, 0.5f)
        var a = 0f
        for (v in q) a += (v - mean) * (v - mean)
        val sd = sqrt(a / q.size)
        // The score is the standard deviation times 8: sd 0.05 gives 0.4, and sd 0.125 or more
        // saturates at 1.
        return (8f * sd).coerceIn(0.2f, 1f)
    }

    private fun deviceTag(): String {
        val src = if (hasHwHr) "hwppg" else "rppg"
        // Includes the pulse source, so the same phone gives a different tag with and without a
        // hardware heart-rate sensor.
        val raw = "${Build.MANUFACTURER}_${Build.MODEL}_${Build.VERSION.SDK_INT}_$src"
        var h = 0
        // Polynomial hash with multiplier 31, overflowing freely in Int; the result is written in
        // hex after abs.
        for (ch in raw) h = 31 * h + ch.code
        return "on_device_" + Integer.toString(abs(h), 16)
    }

    private fun push(q: ArrayDeque<Float>, v: Float) {
        if (q.size >= N) q.removeFirst()
        // Values outside 0–2 are clamped on entry, so a window can never hold a negative value.
        q.addLast(v.coerceIn(0f, 2f))
    }

    /**
     * Callers pass the value to use when the window is empty.
     */
    private fun avg(q: ArrayDeque<Float>, def: Float): Float = if (q.isEmpty()) def else q.sum() / q.size
}
