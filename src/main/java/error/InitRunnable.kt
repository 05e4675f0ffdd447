/*
 * When run, marks the camera context as initialized and then completes the request with null.
 */
package error

import adapter.CaptureRequest
import android.content.Context
import java.util.concurrent.Executor

/** Starts the camera stack on [executor] and completes [request] when it is up. */
class InitRunnable(
    private val cameraX: CameraXContext,
    private val context: Context,
    private val executor: Executor,
    private val attempts: Int,
    private val request: CaptureRequest,
    private val startedAt: Long,
) : Runnable {
    override fun run() {
        // Set first, so any code woken by the request's completion already sees initialized as
        // true.
        cameraX.initialized = true
        request.set(null)
    }
}
