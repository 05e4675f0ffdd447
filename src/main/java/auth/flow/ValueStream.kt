/*
 * Lets a hand-written step start a flow collection without itself being a suspend function.
 */
package auth.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow a step collects: collect returns COROUTINE_SUSPENDED and resumes continuation when done. */
class ValueStream(val flow: Flow<Any?>) {
    /**
     * The collection runs on the caller's thread until it first suspends; if it finishes before
     * that, the result is returned and continuation is not resumed.
     */
    fun collect(collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
        (suspend { flow.collect(collector) }).startCoroutineUninterceptedOrReturn(continuation)
}
