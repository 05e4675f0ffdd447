/*
 * Lets a continuation-style action run inside transformLatest, so a newer value can cancel it
 * mid-run.
 */
package auth.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

/** The collectLatest step: runs action for a value and emits what it returns. */
class LatestHandler(val action: ModeFlowLambda, completion: Continuation<Any?>?) {
    suspend fun handle(collector: FlowCollector<Any?>, value: Any?) {
        // action either returns its value at once or returns COROUTINE_SUSPENDED and resumes the
        // continuation later.
        collector.emit(suspendCoroutineUninterceptedOrReturn<Any?> { action.invoke(value, it) })
    }
}
