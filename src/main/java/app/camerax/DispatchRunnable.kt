/*
 * Completes a capture request on whatever thread runs it. first and second are cast at run time to
 * match kind, so the caller must pair them correctly.
 */
package app.camerax

import adapter.CaptureRequest
import androidx.camera.core.ImageProcessor
import java.util.concurrent.atomic.AtomicReference

/**
 * Kind 1 starts the screen flash and completes the request when it is lit; kind 6 processes an
 * image and completes the request with the response.
 */
class DispatchRunnable(
    private val first: Any,
    private val second: Any,
    private val request: CaptureRequest,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                // The request goes into the shared reference before the flash starts, so it is
                // already there if the completion runs at once.
                @Suppress("UNCHECKED_CAST")
                (second as AtomicReference<Any?>).set(request)
                (first as OnScreenFlash).apply(System.currentTimeMillis() + 3000L) { request.set(null) }
            }
            else -> try {
                // Any kind other than 1 lands here. A thrown Exception fails the request instead
                // of escaping run.
                request.set((first as InternalImageProcessor).processor.process(second as ImageProcessor.Request))
            } catch (e: Exception) {
                request.setException(e)
            }
        }
    }
}
