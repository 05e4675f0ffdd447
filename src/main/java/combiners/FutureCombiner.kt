/*
 * Wraps an existing list in a future that is done from the start, so get never blocks.
 */
package combiners

import androidx.camera.core.impl.utils.futures.Futures
import listenable.ListenableResult

object FutureCombiner {
    /** A future already completed with [results]. */
    @JvmStatic
    fun immediate(results: List<*>): ListenableResult = Futures.immediateFuture(results)
}
