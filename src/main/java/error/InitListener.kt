/*
 * Maps the start-up future's outcome onto request: success completes it with null, and failure
 * completes it with the same throwable.
 */
package error

import adapter.CaptureRequest
import androidx.camera.core.impl.utils.futures.FutureCallback

/** Completes [request] with the outcome of the camera provider's start-up. */
class InitListener(private val request: CaptureRequest, private val cameraX: CameraXContext) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        request.set(null)
    }

    override fun onFailure(t: Throwable) {
        request.setException(t)
    }
}
