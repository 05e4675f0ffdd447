/*
 * Holds the camera's context and a replaceable analysis executor; reading cameraExecutor while
 * executor is null throws NullPointerException.
 */
package app.hub

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * The web view's camera: the context it opens in and the executor that analyses its frames (set
 * each time the camera opens, shut down when it closes).
 */
class CameraHost(val context: Context) {
    var executor: ExecutorService? = null

    val cameraExecutor: Executor
        get() = executor!!
}
