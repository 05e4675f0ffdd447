/*
 * Registered under the CoroutineExceptionHandler key, so a coroutine context that holds it routes
 * uncaught exceptions here.
 */
package impl

import fallbacks.FallbackProvider
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Hands an uncaught coroutine exception to the thread's uncaught-exception handler. */
class DefaultFallbackProvider : AbstractCoroutineContextElement(CoroutineExceptionHandler), FallbackProvider {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val thread = Thread.currentThread()
        // Uses the handler of whichever thread runs this; Java falls back to the thread's group
        // when no handler is set.
        thread.uncaughtExceptionHandler?.uncaughtException(thread, exception)
    }
}
