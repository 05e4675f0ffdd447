/*
 * Adapts CallbackToFutureAdapter's resolver. When the adapter attaches its completer,
 * attachCompleter passes it to handleRequest and returns that string, so implementers only write
 * handleRequest.
 */
package adapter

import androidx.concurrent.futures.CallbackToFutureAdapter

/** The completer of a future made by CallbackToFutureAdapter. */
typealias CaptureRequest = CallbackToFutureAdapter.Completer<Any?>

/** Attaches a future's completer; [handleRequest] returns a label for the future. */
interface CameraCallbacks : CallbackToFutureAdapter.Resolver<Any?> {
    fun handleRequest(request: CaptureRequest): String

    override fun attachCompleter(completer: CaptureRequest): Any = handleRequest(completer)
}
