/*
 * Supplies Compose frame timing from the main thread's Choreographer. Each withFrameNanos call
 * posts one callback and suspends until the next frame, then returns onFrame's result for that
 * frame time.
 */
package runtime

import android.os.Looper
import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Frames from the main thread's Choreographer. */
object ChoreographerFrameClock : MonotonicFrameClock {
    /**
     * Choreographer.getInstance belongs to the calling looper thread, so off the main thread this
     * blocks until the main thread has fetched its instance.
     */
    private val choreographer =
        if (Looper.myLooper() == Looper.getMainLooper()) Choreographer.getInstance()
        else runBlocking(Dispatchers.Main) { Choreographer.getInstance() }

    override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R =
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                val callback = Choreographer.FrameCallback { continuation.resumeWith(runCatching { onFrame(it) }) }
                choreographer.postFrameCallback(callback)
                // Removes the callback when the wait is cancelled, so onFrame never runs for an
                // abandoned wait.
                continuation.invokeOnCancellation { choreographer.removeFrameCallback(callback) }
            }
        }
}
