/*
 * Acts on one StreamCommand by its ordinal. Ordinal 0 collects mode into activity, ordinal 2
 * resets activity or offers token to it, and any other ordinal does nothing. create stores the
 * command in value, and invokeSuspend is a label-driven state machine whose only suspension point
 * is that collect.
 */
package auth.flow

import app.connection.ui.ResultChecks
import app.connection.ui.ValueMarkers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class ModeFlowLambda(
    val mode: ValueStream,
    val activity: SharedStream,
    val token: Any?,
    completion: Continuation<Any?>?
) : StepLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label: Int = 0
    var value: Any? = null

    /**
     * Each command gets its own instance, so value and label are never shared between commands.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        val lambda = ModeFlowLambda(mode, activity, token, completion)
        lambda.value = value
        return lambda
    }

    override fun invoke(p1: Any?, p2: Any?) = (create(p1 as StreamCommand, p2 as Continuation<Any?>) as ModeFlowLambda)
        .invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val a = COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            when ((value as StreamCommand).ordinal) {
                0 -> {
                    label = 1
                    if (mode.collect(activity, this) === a) {
                        return a
                    }
                }

                2 -> {
                    val a1 = ValueMarkers.EMPTY
                    // An identity check, so a token that only equals ValueMarkers.EMPTY by value
                    // is still offered.
                    if (token === a1) {
                        activity.reset()
                    } else {
                        activity.offer(token)
                    }
                }
            }
        }
        return Unit
    }
}
