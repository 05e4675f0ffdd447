/*
 * Runs once the future is done and makes one callback call: the value goes to onSuccess, a failure
 * to onFailure.
 */
package futures

import androidx.camera.core.impl.utils.futures.FutureCallback
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/** Run once [future] is done: passes its value or failure to [callback]. */
class FutureCallbackAdapter(
    private val future: Future<*>,
    private val callback: FutureCallback<Any?>,
) : Runnable {
    override fun run() {
        val value = try {
            future.get()
        } catch (e: ExecutionException) {
            // Unwraps ExecutionException so the callback sees the original failure; the wrapper
            // itself is passed only when it has no cause.
            callback.onFailure(e.cause ?: e)
            return
        } catch (e: RuntimeException) {
            callback.onFailure(e)
            return
        }
        // Outside the try, so an exception thrown by onSuccess propagates instead of reaching
        // onFailure.
        callback.onSuccess(value)
    }
}
