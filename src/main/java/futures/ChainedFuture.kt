/*
 * Wraps an existing future, or a new CallbackToFutureAdapter future, and mirrors its outcome
 * through setFuture, so this object completes when that source does. transform and from both
 * return a ChainedFuture, so calls can be chained.
 */
package futures

import androidx.arch.core.util.Function
import androidx.camera.core.impl.utils.futures.Futures
import androidx.concurrent.futures.AbstractResolvableFuture
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.core.util.PolymorphicDelegate
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/**
 * A future that can be chained. It follows [delegate]; without one it is completed through
 * [completer], which its resolver sets once.
 */
class ChainedFuture(delegate: ListenableFuture<*>? = null) : AbstractResolvableFuture<Any>() {
    @JvmField
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null

    init {
        @Suppress("UNCHECKED_CAST")
        setFuture((delegate ?: CallbackToFutureAdapter.getFuture(PolymorphicDelegate(0, this))) as ListenableFuture<out Any>)
    }

    /**
     * Returns a new ChainedFuture over the mapped future; function runs on executor once this one
     * completes.
     */
    fun transform(function: Function<Any?, Any?>, executor: Executor): ChainedFuture =
        ChainedFuture(Futures.transform(this, function, executor))

    /**
     * Takes the executor first for such callers; the inherited addListener does the work.
     */
    fun addListener(executor: Executor, listener: Runnable) = addListener(listener, executor)

    companion object {
        @JvmStatic
        fun from(future: ListenableFuture<*>): ChainedFuture = future as? ChainedFuture ?: ChainedFuture(future)
    }
}
