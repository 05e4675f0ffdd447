/*
 * Adapts the Consumer callback that CameraX invokes with a SurfaceRequest.Result to a
 * CaptureRequest, handing every result it receives to the request's set method unchanged.
 */
package preview

import adapter.CaptureRequest
import androidx.camera.core.SurfaceRequest
import androidx.core.util.Consumer

/** Completes [request] with the result of a provided surface once the camera is done with it. */
class SurfaceProviderCallback(private val kind: Int, private val request: CaptureRequest) :
    Consumer<SurfaceRequest.Result> {
    override fun accept(value: SurfaceRequest.Result) {
        request.set(value)
    }
}
