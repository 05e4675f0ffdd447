/*
 * Subclasses supply create and invokeSuspend; context and resumeWith come from StepContinuation,
 * so a running copy needs a non-null completion.
 */
package auth.flow

import kotlin.coroutines.Continuation

/**
 * A suspend lambda of the given arity: invoke makes a fresh copy bound to the caller's continuation
 * through create, then runs its invokeSuspend.
 */
abstract class StepLambda(val arity: Int, completion: Continuation<Any?>?) : StepContinuation(completion) {
    abstract fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?>
}
