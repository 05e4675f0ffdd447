/*
 * Wraps CameraX's Futures.immediateFuture, so callers get an already completed ListenableFuture,
 * even for a null value.
 */
package tasks

import androidx.camera.core.impl.utils.futures.Futures
import com.google.common.util.concurrent.ListenableFuture

object FutureFactory {
    /** A future already completed with [value]. */
    @JvmStatic
    fun completed(value: Any?): ListenableFuture<Any> = Futures.immediateFuture(value)
}
