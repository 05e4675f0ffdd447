/*
 * Simulates frames by suspending 16 ms per call, then running onFrame with System.nanoTime as the
 * frame time.
 */
package runtime

import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.delay

/** Frames every 16 ms, where there is no main looper to take them from. */
object FallbackFrameClock : MonotonicFrameClock {
    override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {
        delay(16L)
        return onFrame(System.nanoTime())
    }
}
