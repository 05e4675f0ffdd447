/*
 * Every ListenableFuture call goes to an already failed future, so get throws ExecutionException
 * wrapping cause. FutureResult names ListenableFuture of Any.
 */
package futures

import androidx.camera.core.impl.utils.futures.Futures
import com.google.common.util.concurrent.ListenableFuture

/** A future that has already failed with [cause]. */
class FailedFuture(cause: Throwable) : ListenableFuture<Any> by Futures.immediateFailedFuture<Any>(cause)

typealias FutureResult = ListenableFuture<Any>
