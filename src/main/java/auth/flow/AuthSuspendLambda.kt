/*
 * Pushes the values of mode into activity, using a start strategy picked by which policy object
 * lock is. An eager policy collects at once. A lazy policy first awaits on the subscriber count of
 * activity and then collects. Any other policy turns that count into commands, each handled by a
 * ModeFlowLambda. invokeSuspend is a state machine on label: each suspending call records its step
 * first, and resumption re-enters at that step.
 */
package auth.flow

import app.connection.ui.FlowBuffers
import app.connection.ui.FlowHelpers
import app.connection.ui.ResultChecks

import policy.StartPolicies
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted

class AuthSuspendLambda(
    val lock: SharingStarted,
    val mode: ValueStream,
    val activity: SharedStream,
    val token: Any?,
    completion: Continuation<Any?>?
) : StepLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * 0 before start, 1 eager collect, 2 lazy wait, 3 collect after the wait, 4 command pipeline.
     */
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<Any?>) = AuthSuspendLambda(
        lock,
        mode,
        activity,
        token,
        completion
    )

    /**
     * Runs a fresh copy, so each invocation starts at label 0.
     */
    override fun invoke(p1: Any?, p2: Any?) = (create(p1 as CoroutineScope, p2 as Continuation<Any?>) as AuthSuspendLambda)
        .invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val a = COROUTINE_SUSPENDED
        val unit = Unit
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                // Compared by identity, so only those exact objects select the eager and lazy
                // branches.
                if (lock === StartPolicies.EAGER) {
                    label = 1
                    if (mode.collect(activity, this) === a) {
                        return a
                    }
                    return unit
                } else if (lock !== StartPolicies.LAZY) {
                    val shared = activity
                    // The count is fetched once and cached in shared.n under a lock on activity,
                    // so later starts reuse it.
                    val d0 = synchronized(shared) {
                        var d0 =
                            shared.n
                        if (d0 == null) {
                            d0 = shared.flow.subscriptionCount.also {
                                shared.n = it
                            }
                        }
                        d0
                    }
                    // Commands derived from the count pass through distinctValues before reaching
                    // the handler.
                    val map = FlowHelpers.distinctValues(lock.command(d0))
                    val y = ModeFlowLambda(
                        mode,
                        activity,
                        token,
                        null
                    )
                    label = 4
                    val a1 = BufferOverflow.SUSPEND
                    val f = LatestHandler(y, null)
                    val g = LatestFlow(f, map, EmptyCoroutineContext, Channel.BUFFERED, a1)
                    val h = FlowBuffers.buffered(g, null, 0, a1, 1)
                    // The pipeline is collected for its effects in ModeFlowLambda; NopCollector
                    // receives whatever it emits.
                    if (h.collect(NopCollector, this) === a) {
                        return a
                    }
                    return unit
                } else {
                    val shared = activity
                    val d0 = synchronized(shared) {
                        var d0 =
                            shared.n
                        if (d0 == null) {
                            d0 = shared.flow.subscriptionCount.also {
                                shared.n = it
                            }
                        }
                        d0
                    }
                    label = 2
                    if (FlowHelpers.awaitFirstMatching(
                            d0,
                            WaitCondition(
                                null
                            ),
                            this
                        ) === a
                    ) {
                        return a
                    }
                }
            }

            // Resuming after a final collect only rethrows a failure and finishes.
            1, 3, 4 -> {
                ResultChecks.throwOnFailure(result)
                return unit
            }

            // Resuming after the wait falls through to the collect below, the same as when the
            // wait did not suspend.
            2 -> ResultChecks.throwOnFailure(result)

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        label = 3
        if (mode.collect(activity, this) === a) {
            return a
        }
        return unit
    }
}
