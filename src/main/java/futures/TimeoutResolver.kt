/*
 * Races the wrapped future against a main-thread timer. Whichever completes the completer first
 * wins, because later results are ignored.
 */
package futures

import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.Futures
import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.TimeUnit
import listenable.ListenableResult

/** Completes with [future]'s outcome, or with [timeoutValue] once [timeoutMillis] have passed. */
class TimeoutResolver(
    private val timeoutMillis: Long,
    private val future: ListenableResult,
    private val timeoutValue: Any?,
) : CallbackToFutureAdapter.Resolver<Any> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any>): Any {
        // Copies the future's value, failure or cancellation into the completer.
        Futures.propagate(future, completer)
        // A timeout completes with timeoutValue, not with a failure. For example, with
        // timeoutMillis 500 and the future still pending at that point, the result is
        // timeoutValue.
        val timeout = CameraXExecutors.mainThreadExecutor()
            .schedule({ completer.set(timeoutValue) }, timeoutMillis, TimeUnit.MILLISECONDS)
        // Cancels the timer once the future finishes, so the timer never fires after a real
        // result.
        future.addListener({ timeout.cancel(true) }, CameraXExecutors.directExecutor())
        // The returned string becomes the future's toString label.
        return "TimeoutFuture[$future]"
    }
}
