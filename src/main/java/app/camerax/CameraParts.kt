/*
 * Shared camera declarations. Aliases name CameraX's screen-flash type and an observable's
 * observer over Any?. CaptureSessionCloser offers close alongside closeFuture, which returns a
 * ListenableResult. The holder classes expose their fields as @JvmField so Java reads them
 * directly. LayoutDepth keeps place private behind place() while depth is a public field.
 */
package app.camerax

import androidx.camera.core.ImageCapture
import com.google.common.util.concurrent.ListenableFuture
import listenable.ListenableResult

typealias OnScreenFlash = ImageCapture.ScreenFlash

typealias ObserverHandle = androidx.camera.core.impl.Observable.Observer<Any?>

/** A capture session that is closed before its surfaces. */
interface CaptureSessionCloser {
    fun close()

    fun closeFuture(): ListenableResult
}

/** A capture session that reports its surfaces when opened. */
open class SyncCaptureSession

/** The camera provider's lock and its start-up future. */
class CameraProviderState(@JvmField val lock: Any, @JvmField val initTask: ListenableFuture<*>)

/** Image processing handed to [processor] on [executor]. */
class InternalImageProcessor(
    @JvmField val executor: java.util.concurrent.Executor,
    @JvmField val processor: androidx.camera.core.ImageProcessor,
)

/** Sorts layout nodes by depth, then by their place among siblings. */
class LayoutDepth(@JvmField val depth: Int, private val place: Int) {
    fun place(): Int = place
}
