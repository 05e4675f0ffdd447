/*
 * Keeps the locals of a suspended awaitFirstMatching call in its fields. On resume, invokeSuspend
 * stores the value, flags label as a resumption and calls that function again with this
 * continuation.
 */
package auth.flow

import app.connection.ui.FlowHelpers
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

class OutcomeContinuation(completion: Continuation<Any?>?) : StepContinuation(completion) {
    var source: Function2<Any?, Any?, Any?>? = null
    var caller: kotlin.jvm.internal.Ref.ObjectRef<Any?>? = null
    var handler: FlowCollector<Int>? = null
    var input: Any? = null
    var label: Int = 0

    override fun invokeSuspend(input: Any?): Any? {
        this.input = input
        // High bit marks the call as a resumption.
        label = label or Int.MIN_VALUE
        return FlowHelpers.awaitFirstMatching(null, null, this)
    }
}
