/*
 * Bridges flow terminal operations into hand-built continuations. Each await wraps the caller's
 * continuation, starts a suspend lambda on it, and on the later re-entry returns the saved outcome
 * or throws its failure.
 */
package app.connection.ui

import auth.flow.OutcomeContinuation
import auth.flow.SuspendContinuation
import auth.flow.WaitCondition
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

/** Flow steps called with an explicit continuation; they return COROUTINE_SUSPENDED or the result. */
object FlowHelpers {
    /**
     * Drops consecutive repeats by equality, so a collector sees a value again only after a
     * different one.
     */
    fun distinctValues(flow: Flow<Any?>): Flow<Any?> = flow.distinctUntilChanged()

    /**
     * The first value of flow that meets condition. It runs in an OutcomeContinuation; once resumed,
     * that continuation calls again with null arguments to hand over its saved input.
     */
    fun awaitFirstMatching(flow: Flow<Int>?, condition: WaitCondition?, continuation: Continuation<Any?>): Any? {
        // A set sign bit marks the re-entry call. Subtracting it restores the plain label, so
        // Int.MIN_VALUE + 1 becomes 1.
        if (continuation is OutcomeContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            // A failed Result rethrows here; a success value is returned as it is.
            ResultChecks.throwOnFailure(continuation.input)
            return continuation.input
        }
        val state = OutcomeContinuation(continuation)
        state.label = 1
        // Returns the value at once when the flow yields a match without suspending; otherwise it
        // returns COROUTINE_SUSPENDED and state is resumed later. first throws
        // NoSuchElementException if the flow ends with no match.
        return (suspend { flow!!.first { condition!!(it) } }).startCoroutineUninterceptedOrReturn(state)
    }

    /** The first value of flow, run like awaitFirstMatching in a SuspendContinuation. */
    fun awaitFirst(flow: Flow<Any?>?, continuation: Continuation<Any?>): Any? {
        // The same re-entry check, reading SuspendContinuation's result.
        if (continuation is SuspendContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            ResultChecks.throwOnFailure(continuation.result)
            return continuation.result
        }
        val state = SuspendContinuation(continuation)
        state.label = 1
        return (suspend { flow!!.first() }).startCoroutineUninterceptedOrReturn(state)
    }
}
