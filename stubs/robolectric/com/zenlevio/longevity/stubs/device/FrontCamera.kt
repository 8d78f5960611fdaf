// Stand-in for the device's camera under Robolectric, which has none: shadows of CameraX's ProcessCameraProvider
// (and of its Kotlin companion, which Kotlin callers reach) and of ImageAnalysis, named in robolectric.properties
// with their packages instrumented. getInstance starts ML Kit as its init provider does at a device's process start
// (Robolectric creates no content provider from the manifest) and answers a provider at once. Binding the front
// camera hands the bound ImageAnalysis analyzer one frame at a time on its executor, 30 a second while the
// lifecycle owner is started, dropping a frame while the last one is still open (as STRATEGY_KEEP_ONLY_LATEST does),
// until unbindAll. A frame is a YUV_420_888 media image whose Y plane holds the scene: by default one plain face, a
// lit oval with two dark eyes on a dark background whose brightness pulses a little, as a live face's does. A test
// or a run may set other frames through FrontCamera.scene. No preview is drawn and no camera control is served.
package com.zenlevio.longevity.stubs.device

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.common.sdkinternal.MlKitContext
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/** The device's one camera, facing front: the scene it sees and the analyzer it feeds. */
object FrontCamera {
    const val WIDTH = 320
    const val HEIGHT = 240
    private const val FRAME_MS = 33L

    /** The luminance of frame n, WIDTH x HEIGHT bytes row by row; it stays until set again (Robolectric resets no custom shadow). */
    @Volatile
    var scene: (Long) -> ByteArray = ::face

    private var feed: ScheduledExecutorService? = null

    /** A lit face (100 x 120 oval in the middle) with two dark eyes; its light pulses 72 times a minute. */
    fun face(n: Long): ByteArray {
        val skin = 170 + (20 * sin(2 * PI * n / 25)).roundToInt()
        return ByteArray(WIDTH * HEIGHT) { i ->
            val x = i % WIDTH
            val y = i / WIDTH
            val eye = (x - 140) * (x - 140) + (y - 105) * (y - 105) < 25 || (x - 180) * (x - 180) + (y - 105) * (y - 105) < 25
            val inFace = (x - 160) * (x - 160) / 2500f + (y - 120) * (y - 120) / 3600f <= 1f
            (if (!inFace) 16 else if (eye) 30 else skin).toByte()
        }
    }

    @Synchronized
    internal fun start(owner: LifecycleOwner, executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        stop()
        val open = AtomicBoolean(false)
        var n = 0L
        feed = Executors.newSingleThreadScheduledExecutor { Thread(it, "front-camera").apply { isDaemon = true } }.apply {
            scheduleAtFixedRate({
                val frame = n++
                if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && open.compareAndSet(false, true)) {
                    val proxy = Frame(frame * FRAME_MS * 1_000_000, scene(frame)) { open.set(false) }
                    try {
                        executor.execute { analyzer.analyze(proxy) }
                    } catch (_: RejectedExecutionException) {
                        open.set(false)
                    }
                }
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    internal fun stop() {
        feed?.shutdownNow()
        feed = null
    }
}

@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion", isInAndroidSdk = false)
class ShadowProcessCameraProviderCompanion {
    @Implementation
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
        MlKitContext.initializeIfNeeded(context.applicationContext)
        return Futures.immediateFuture(provider)
    }

    private companion object {
        // The provider's constructor is private; its own getInstance would look for a real camera.
        val provider: ProcessCameraProvider by lazy {
            ProcessCameraProvider::class.java.getDeclaredConstructor(LifecycleCameraProviderImpl::class.java)
                .apply { isAccessible = true }
                .newInstance(LifecycleCameraProviderImpl())
        }
    }
}

@Implements(value = ProcessCameraProvider::class, isInAndroidSdk = false)
class ShadowProcessCameraProvider {
    @Implementation
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera? {
        require(cameraSelector.lensFacing == CameraSelector.LENS_FACING_FRONT) { "No available camera can be found: the device has a front camera only" }
        useCases.filterIsInstance<ImageAnalysis>()
            .map { Shadow.extract<ShadowImageAnalysis>(it) }
            .firstOrNull { it.analyzer != null }
            ?.let { FrontCamera.start(lifecycleOwner, it.executor!!, it.analyzer!!) }
        return null
    }

    @Implementation
    fun unbindAll() = FrontCamera.stop()
}

@Implements(value = ImageAnalysis::class, isInAndroidSdk = false)
class ShadowImageAnalysis {
    internal var executor: Executor? = null
    internal var analyzer: ImageAnalysis.Analyzer? = null

    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }
}

/** One camera frame as CameraX hands it to an analyzer; closing it lets the next frame through. */
private class Frame(timestampNs: Long, luma: ByteArray, private val onClose: () -> Unit) : ImageProxy {
    private val image = FrameImage(timestampNs, luma)
    private val info = ImmutableImageInfo.create(TagBundle.emptyBundle(), timestampNs, 0, Matrix(), 0)
    private val closed = AtomicBoolean(false)
    private var crop = Rect(0, 0, FrontCamera.WIDTH, FrontCamera.HEIGHT)

    override fun close() {
        if (closed.compareAndSet(false, true)) onClose()
    }

    override fun getCropRect() = crop
    override fun setCropRect(rect: Rect?) {
        crop = rect ?: Rect(0, 0, FrontCamera.WIDTH, FrontCamera.HEIGHT)
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getHeight() = FrontCamera.HEIGHT
    override fun getWidth() = FrontCamera.WIDTH
    override fun getImageInfo(): ImageInfo = info
    override fun getImage(): Image = image
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = image.planes.map { plane ->
        object : ImageProxy.PlaneProxy {
            override fun getRowStride() = plane.rowStride
            override fun getPixelStride() = plane.pixelStride
            override fun getBuffer(): ByteBuffer = plane.buffer
        }
    }.toTypedArray()
}

/** YUV_420_888: the scene in Y, neutral colour in U and V. */
private class FrameImage(private val timestampNs: Long, luma: ByteArray) : Image() {
    private val planes: Array<Plane> = arrayOf(
        FramePlane(luma, FrontCamera.WIDTH),
        FramePlane(NEUTRAL, FrontCamera.WIDTH / 2),
        FramePlane(NEUTRAL, FrontCamera.WIDTH / 2),
    )

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = FrontCamera.WIDTH
    override fun getHeight() = FrontCamera.HEIGHT
    override fun getTimestamp() = timestampNs
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    override fun close() = Unit

    private companion object {
        /** The same for every frame: each plane wraps it in a buffer of its own. */
        val NEUTRAL = ByteArray(FrontCamera.WIDTH * FrontCamera.HEIGHT / 4) { 128.toByte() }
    }
}

private class FramePlane(bytes: ByteArray, private val rowStride: Int) : Image.Plane() {
    private val buffer = ByteBuffer.wrap(bytes)
    override fun getRowStride() = rowStride
    override fun getPixelStride() = 1
    override fun getBuffer(): ByteBuffer = buffer
}
