/*
 * Implementers write setFutureResult instead of attachCompleter. The override passes the completer
 * through unchanged, and the returned string becomes the future's toString label.
 */
package callbacks

import androidx.concurrent.futures.CallbackToFutureAdapter

typealias CaptureCompleter = CallbackToFutureAdapter.Completer<Any?>

/** Takes the completer of a future made by CallbackToFutureAdapter; returns the future's label. */
interface CameraCallbacks : CallbackToFutureAdapter.Resolver<Any?> {
    fun setFutureResult(result: CaptureCompleter): String

    override fun attachCompleter(completer: CaptureCompleter): Any = setFutureResult(completer)
}
