/*
 * Keeps the state of a suspended awaitFirst call in its fields. On resume, invokeSuspend stores
 * the value, flags label as a resumption and re-enters awaitFirst with this continuation.
 */
package auth.flow

import app.connection.ui.FlowHelpers
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

class SuspendContinuation(completion: Continuation<Any?>?) : StepContinuation(completion) {
    var owner: kotlin.jvm.internal.Ref.ObjectRef<Any?>? = null
    var state: FlowCollector<Any?>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // High bit marks the call as a resumption.
        label = label or Int.MIN_VALUE
        return FlowHelpers.awaitFirst(null, this)
    }
}
