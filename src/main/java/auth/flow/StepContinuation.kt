/*
 * Base for hand-written suspend state machines: each resume runs one step in invokeSuspend.
 */
package auth.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A suspended call's saved state. resumeWith runs invokeSuspend with the value it resumed with and
 * passes what that returns on to completion, unless it suspended again. A failure ends the call
 * there, as invokeSuspend's throwOnFailure would.
 */
abstract class StepContinuation(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    /**
     * A continuation built with a null completion throws NullPointerException when its context is
     * read.
     */
    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.getOrThrow())
            // Returning here leaves completion waiting; whatever the step suspended on resumes
            // this continuation later.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A thrown exception reaches completion as a failure rather than escaping resumeWith.
        completion!!.resumeWith(outcome)
    }
}
